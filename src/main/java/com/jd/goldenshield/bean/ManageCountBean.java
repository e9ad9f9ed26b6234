/*
 * Maps one row of the ORMLite table manage_count: a driver account string, a management account
 * string and two permission flags, plus an id. The column fields are public and also reachable
 * through getter and setter pairs. The no-argument constructor lets ORMLite create an instance
 * before filling its fields from a row.
 */
package com.jd.goldenshield.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 驾驶员信息
 * 数据库
 */

@DatabaseTable(tableName = "manage_count")
public class ManageCountBean {
    /**
     * Marked generatedId, so a row stored from an instance made with the no-argument constructor
     * gets its id from the database. The five-argument constructor sets it directly.
     */
    @DatabaseField(generatedId = true)
    private int id;
    public boolean isManageAuth() {
        return manageAuth;
    }

    public void setManageAuth(boolean manageAuth) {
        this.manageAuth = manageAuth;
    }

    public boolean isStationAuth() {
        return stationAuth;
    }



    /**
     * Fills every column in one call, id included.
     */
    public ManageCountBean(int id, String driverCount, String manageCount,
                           boolean manageAuth, boolean stationAuth) {
        this.id = id;
        this.driverCount = driverCount;
        this.manageCount = manageCount;
        this.manageAuth = manageAuth;
        this.stationAuth = stationAuth;
    }

    public void setStationAuth(boolean stationAuth) {
        this.stationAuth = stationAuth;
    }

    public String getDriverCount() {
        return driverCount;
    }

    public void setDriverCount(String driverCount) {
        this.driverCount = driverCount;
    }

    public String getManageCount() {
        return manageCount;
    }

    public void setManageCount(String manageCount) {

        this.manageCount = manageCount;
    }

    public ManageCountBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @DatabaseField(columnName = "driver_count")
    public String driverCount;

    @DatabaseField(columnName = "manage_count")
    public String manageCount;

    /**
     * Stored as a boolean column. With the no-argument constructor, both this flag and stationAuth
     * start as false.
     */
    @DatabaseField(columnName = "manage_auth")
    public boolean manageAuth;

    @DatabaseField(columnName = "station_auth")
    public boolean stationAuth;

}
