/*
 * ORMLite entity for the user table whose only column is a database-generated id.
 */
package com.jd.goldenshield.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 注册过的用户
 */
@DatabaseTable(tableName = "user")
public class DbUserBean {
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor.
	 */
	public DbUserBean() {
	}
}
