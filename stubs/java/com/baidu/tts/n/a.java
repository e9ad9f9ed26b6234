/* Stand-in for Baidu TTS SDK's internal com.baidu.tts.n.a: the base of the app's own com.baidu.tts.m.d. */
package com.baidu.tts.n;

public class a<T> {
    public a() {
    }
}
