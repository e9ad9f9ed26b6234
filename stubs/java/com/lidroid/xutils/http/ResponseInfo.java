/* Stand-in for xUtils 2's ResponseInfo: carries the reply (body text or downloaded file) in result. */
package com.lidroid.xutils.http;

/**
 * Holds only result, unlike xUtils' ResponseInfo, which also gives the reply's statusCode and
 * headers.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
