/*
 * Validates EditText input for login and registration. Each check trims the text, shows a toast
 * with the reason on the first failure and returns false, or returns true when the input passes.
 */
package com.jd.goldenshield.utils;

import android.content.Context;
import android.widget.EditText;

/**
 * 输入检查，不通过时提示原因
 */
public class CheckUtils {

    /**
     * 登录时检查手机号
     */
    public static boolean loginRight(EditText etPhone, Context context) {
        // Same check as isPhoneRight, except the toast uses the context passed in.
        return checkPhone(etPhone, context);
    }

    public static boolean isPhoneRight(EditText etPhone) {
        return checkPhone(etPhone, etPhone.getContext());
    }

    private static boolean checkPhone(EditText etPhone, Context context) {
        String phone = etPhone.getText().toString().trim();
        // The trimmed text is judged by Validator.isMobile.
        if (!Validator.isMobile(phone)) {
            DialogUtil.showShortToast(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * 密码：6-16位字母、数字、下划线
     */
    public static boolean isPwdRight(EditText etPwd) {
        // Leading and trailing spaces are dropped before checking, so " abc123 " passes.
        String pwd = etPwd.getText().toString().trim();
        if (pwd.equals("")) {
            DialogUtil.showShortToast(etPwd.getContext(), "密码不能为空");
            return false;
        }
        // For example, "abc_12" (six characters) passes, while "abc12" (five) and "abc-123"
        // (hyphen) fail.
        if (!pwd.matches("^[0-9A-Za-z_]{6,16}$")) {
            DialogUtil.showShortToast(etPwd.getContext(), "密码必须为6-16位字母、数字、下划线组成");
            return false;
        }
        return true;
    }

    /**
     * 已有账号的密码：不能为空
     */
    public static boolean isPwdRight2(EditText etPwd) {
        return isNotNullRight(etPwd, "密码不能为空");
    }

    public static boolean isNotNullRight(EditText et, String msg) {
        if (et.getText().toString().trim().equals("")) {
            DialogUtil.showShortToast(et.getContext(), msg);
            return false;
        }
        return true;
    }

    /**
     * 车牌号省份和字母之后的部分：5位字母或数字（新能源6位）
     */
    public static boolean isVehcileRight(EditText etNumber) {
        String number = etNumber.getText().toString().trim();
        if (number.equals("")) {
            DialogUtil.showShortToast(etNumber.getContext(), "车牌号不能为空");
            return false;
        }
        // For example, "12345" and "AB1234" pass, while "1234" and "12 345" fail.
        if (!number.matches("^[A-Za-z0-9]{5,6}$")) {
            DialogUtil.showShortToast(etNumber.getContext(), "请输入正确的车牌号");
            return false;
        }
        return true;
    }
}
