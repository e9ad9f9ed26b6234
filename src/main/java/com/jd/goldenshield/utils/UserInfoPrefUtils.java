/*
 * Reads one string from the login preferences file named by Constants.SHILED, returning defValue
 * when the key is absent.
 */
package com.jd.goldenshield.utils;

import android.content.Context;

import com.jd.goldenshield.global.Constants;

/**
 * 读取登录信息（Constants.SHILED 文件）
 */
public class UserInfoPrefUtils {

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }
}
