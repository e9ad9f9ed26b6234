/*
 * Checks plate numbers and mobile numbers against fixed patterns; a null value always fails.
 */
package com.jd.goldenshield.utils;

import com.jd.goldenshield.global.Constants;

import java.util.regex.Pattern;

public class Validator {

    /** 省份简称 + 字母 + 5位字母或数字（新能源6位） */
    private static final Pattern CAR_NUM = Pattern.compile("^[" + join(Constants.provinces)
            + "][A-Z][A-Z0-9]{5,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Exactly 11 digits, the first being 1.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean validateCarNum(String carNum) {
        return carNum != null && CAR_NUM.matcher(carNum).matches();
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    private static String join(String[] array) {
        StringBuilder sb = new StringBuilder();
        for (String s : array) {
            sb.append(s);
        }
        return sb.toString();
    }
}
