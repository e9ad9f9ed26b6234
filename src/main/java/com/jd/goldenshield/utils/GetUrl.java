/*
 * Turns a map of request parameters into either a GET URL or POST form fields for the single API
 * endpoint. Both paths first copy the map through withToken, which adds the saved login token when
 * one exists. Both then drop entries whose key or value is null.
 */
package com.jd.goldenshield.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jd.goldenshield.global.Constants;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GetUrl {

    /** 接口地址（不带参数），POST 表单请求发往这里 */
    public static final String API_URL = "http://platform.example:8369/jdwl/api";
    /**
     * Ends in "?" so getUrl can append the first parameter directly.
     */
    private static final String BASE_URL = API_URL + "?";

    /**
     * 把请求参数拼接到接口地址后面；已登录时带上保存的 token，值为 null 的参数不拼接
     */
    public static String getUrl(HashMap<String, String> map, Context context) {
        // Whenever a token is stored, it replaces any "token" value the caller put in the map.
        HashMap<String, String> params = withToken(map, context);
        StringBuilder sb = new StringBuilder(BASE_URL);
        boolean first = true;
        // HashMap iteration order is unspecified, so the parameter order in the URL may change
        // between calls.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (!first) {
                sb.append("&");
            }
            // Set only after the null check, so a skipped first entry never leaves a leading "&".
            first = false;
            // Key and value are both UTF-8 form-encoded, so a space becomes "+" and an "&" or "="
            // inside a value cannot split the parameter.
            sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 同样的参数作为 POST 表单字段（发往 API_URL），密码等不出现在地址里；已登录时带上保存的 token，值为 null 的参数不加
     */
    public static RequestParams getParams(HashMap<String, String> map, Context context) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : withToken(map, context).entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /** 参数的副本；已登录时加上保存的 token */
    private static HashMap<String, String> withToken(HashMap<String, String> map, Context context) {
        // Copied, so the caller's map is never changed.
        HashMap<String, String> params = new HashMap<String, String>(map);
        String token = context.getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
                .getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        return params;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
