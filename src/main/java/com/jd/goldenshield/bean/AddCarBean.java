/*
 * Carries one vehicle entry as strings: plate, oil grade, refuel type, top-up amount and an id. It
 * is Serializable, so the whole entry can be written out, and each field is read or replaced
 * through its getter and setter pair.
 */
package com.jd.goldenshield.bean;

import java.io.Serializable;

/**
 * 添加车辆的信息
 */

public class AddCarBean implements Serializable{

    private String car;//车牌号
    private String gas;//使用的哪种油品；
    private String oilModel;//加油类型
    private String money;//充值金额
    /**
     * Only the five-argument constructor sets this. The four-argument one leaves it null.
     */
    private String id;

    public AddCarBean(String car, String gas, String oilModel, String money, String id) {
        this.car = car;
        this.gas = gas;
        this.oilModel = oilModel;
        this.money = money;
        this.id = id;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getGas() {
        return gas;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOilModel() {
        return oilModel;
    }

    public void setOilModel(String oilModel) {
        this.oilModel = oilModel;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Same as the five-argument constructor but without id, so getId returns null until setId is
     * called.
     */
    public AddCarBean(String car, String gas, String oilModel, String money) {
        this.car = car;
        this.gas = gas;
        this.oilModel = oilModel;
        this.money = money;
    }
}
