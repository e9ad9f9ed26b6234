/*
 * Wraps an HTML fragment in a full UTF-8 page with a device-width viewport and images capped at
 * screen width; null gives an empty body.
 */
package com.jd.goldenshield.utils;

public class WebViewUtils {

    /**
     * 把 HTML 片段包成完整页面，图片宽度不超过屏幕
     */
    public static String setWebView(String html) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + (html == null ? "" : html)
                + "</body></html>";
    }
}
