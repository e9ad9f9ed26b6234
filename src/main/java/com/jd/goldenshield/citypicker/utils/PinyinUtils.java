/*
 * Maps a name to the header used to group it in a list. Only the first character is checked. If it
 * is an ASCII letter, the result is that letter in upper case, so "beijing" gives "B". "1" gives
 * 热门. A "0", any other character (a Chinese one included), an empty string or null all give 定位.
 */
package com.jd.goldenshield.citypicker.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {

    public static String getFirstLetter(String itemname) {
        String result;
        if (TextUtils.isEmpty(itemname)) {
            result = "定位";
        } else {
            //拿到首字母
            String firstLetter = itemname.substring(0, 1);
            //然后对首字母进行正则匹配
            Pattern p = Pattern.compile("^[A-Za-z]+$");
            //不是英文，再看看是不是0和1
            //0表示定位,1表示热门
            if (p.matcher(firstLetter).matches()) {
                result = firstLetter.toUpperCase();
            } else {
                if ("0".equals(firstLetter)) {
                    result = "定位";
                } else if ("1".equals(firstLetter)) {
                    result = "热门";
                } else {
                    result = "定位";
                }
            }
        }
        return result;
    }
}
