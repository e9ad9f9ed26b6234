/*
 * Holds one month's summary of past check results as four strings, passed to the constructor in
 * the order month, year, count, pay.
 */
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

    public HistoryCheckResultBean(String month, String year, String count, String pay) {
        this.mCount = count;
        this.mMonth = month;
        this.mYear = year;
        this.mPay = pay;

    }

}
