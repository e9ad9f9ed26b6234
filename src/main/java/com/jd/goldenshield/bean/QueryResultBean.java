/*
 * Serializable record of one personal account query line: custom time, account time, state, money
 * and remark, all strings set once by the constructor. The fixed serialVersionUID of 1 lets
 * serialized copies be read back while the class stays compatible.
 */
package com.jd.goldenshield.bean;

import java.io.Serializable;

/**
 * 个人查账信息的尺子
 *
 *
 */

public class QueryResultBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String customTime;
    public String accountTime;
    public String state;
    public String money;
    public String remark;

    public QueryResultBean(String customTime, String accountTime, String state,
                           String money, String remark) {
        this.customTime = customTime;
        this.accountTime = accountTime;
        this.state = state;
        this.money = money;
        this.remark = remark;
    }
}
