package com.jd.goldenshield.bean;

/**
 * 历史查账结果的尺子
 *
 *
 */

public class HistoryCheckResultBean {
    public String mMonth;
    public String mYear;
    public String mCount;
    public String mPay;

    /**
     * The argument order is month, year, count, pay. It differs from the field declaration order,
     * so keep callers in this order.
     */
    public HistoryCheckResultBean(String month, String year, String count, String pay) {
        this.mCount = count;
        this.mMonth = month;
        this.mYear = year;
        this.mPay = pay;

    }

}
