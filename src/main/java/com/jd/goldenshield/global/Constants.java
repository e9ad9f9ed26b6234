/*
 * String values shared across the app: the preferences file name, broadcast action names, speech
 * and violation-query service settings, a service phone number, and tables for building plate
 * numbers. The fields are static but not final, so any code can reassign them at run time.
 */
package com.jd.goldenshield.global;

public class Constants {

    /** 保存登录信息的 SharedPreferences 文件名 */
    public static String SHILED = "shield_user";

    /** 订单完成广播 */
    public static String ORDER_OK_ACTION = "android.intent.action.order_ok";
    /** 关闭加油码页面广播 */
    public static String CLOSE_STATION_CODE_AC = "android.intent.action.close";
    /** 加油码或用户信息变化广播 */
    public static String CODE_CHANGE_ACTION = "android.intent.action.edit_user_info";

    /** 百度语音合成 */
    public static String AppId = "your-app-id";
    public static String AppKey = "your-app-key";
    public static String AppSecret = "your-app-secret";

    /** 客服电话 */
    public static String mobile = "4000000000";

    /** 加油管理中心 */
    public static String managerUrl = "http://platform.example:8369/manager";

    /** 违章查询 */
    public static String juHeUrl = "http://violation.example/wz/query";
    public static String juHeKey = "your-violation-key";

    /** 车牌省份简称 */
    public static String[] provinces = {"鲁", "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘",
            "皖", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青",
            "藏", "川", "宁", "琼"};

    /** 车牌字母 */
    public static String[] abcs = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
}
