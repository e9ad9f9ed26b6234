/*
 * Holds six driver-information strings for display: order number, plate number, name, bound bank
 * card, collection time and collection place. The constructor sets all six together, taking them
 * in that order.
 */
package com.jd.goldenshield.bean;

/**
 * 我的驾驶信息尺子
 *
 *
 */

public class MyInfoBean {
    public String orderNum;//车牌
    public String plateNum;//车种
    public String name;//司机
    public String bankCardNum;//绑定银行卡
    public String collectionTime;//领取时间
    public String collectionPlace;//领取地点


    public MyInfoBean(String orderNum, String plateNum, String name,
                      String bankCardNum, String collectionTime,
                      String collectionPlace)
    {
        this.orderNum = orderNum;
        this.plateNum = plateNum;
        this.name = name;
        this.bankCardNum = bankCardNum;
        this.collectionTime = collectionTime;
        this.collectionPlace = collectionPlace;

    }

}
