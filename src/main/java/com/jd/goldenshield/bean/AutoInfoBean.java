/*
 * Maps one row of the ORMLite table auto_info, storing a plate number in the auto_number column
 * and a type string in the auto_indent column. The id column is filled by the database on insert.
 */
package com.jd.goldenshield.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 数据库
 */
@DatabaseTable(tableName = "auto_info")//表名
public class AutoInfoBean {
    
    @DatabaseField(generatedId = true)//自动生成id
    private int id;
    @DatabaseField(columnName = "auto_number")//保存车牌
    public String autoNumber;
    @DatabaseField(columnName = "auto_indent")//保存类型
    public String autoIndent;

    public AutoInfoBean(String autoNumber, String autoIndent) {
        this.autoNumber = autoNumber;
        this.autoIndent = autoIndent;
    }

    /**
     * No-argument constructor that ORMLite needs to build instances when reading rows.
     */
    public AutoInfoBean() {
    }
}
