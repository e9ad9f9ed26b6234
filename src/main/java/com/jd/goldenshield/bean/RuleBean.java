/*
 * Serializable holder for one rule detail: count, price, date, area and activity text. All five
 * are strings, passed to the constructor in that order.
 */
package com.jd.goldenshield.bean;

import java.io.Serializable;

/**
 * 规则详情页的尺子
 * 
 *
 */

public class RuleBean implements Serializable{
    private static final long serialVersionUID = 1L;
    public String ruleFen;//规则数
    public String ruleMoney;//规则价格
    public String ruleDate;//规则日期
    public String ruleArea;//规则的区域
    public String ruleAct;//规则的具体活动规则

    public RuleBean(String ruleFen, String ruleMoney, String ruleDate, String ruleArea, String ruleAct) {
        this.ruleFen = ruleFen;
        this.ruleMoney = ruleMoney;
        this.ruleDate = ruleDate;
        this.ruleArea = ruleArea;
        this.ruleAct = ruleAct;
    }
}
