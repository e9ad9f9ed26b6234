package com.jd.goldenshield.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jd.goldenshield.global.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GetUrl {

    private static final String BASE_URL = "http://platform.example:8369/jdwl/api?";

    /**
     * 把请求参数拼接到接口地址后面；已登录时带上保存的 token，值为 null 的参数不拼接
     */
    public static String getUrl(HashMap<String, String> map, Context context) {
        HashMap<String, String> params = new HashMap<String, String>(map);
        String token = context.getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
                .getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        StringBuilder sb = new StringBuilder(BASE_URL);
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (!first) {
                sb.append("&");
            }
            first = false;
            sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
