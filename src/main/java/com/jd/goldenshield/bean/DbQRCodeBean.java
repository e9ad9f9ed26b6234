/*
 * ORMLite entity for the qrcode table whose only column is a database-generated id.
 */
package com.jd.goldenshield.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 加油码
 */
@DatabaseTable(tableName = "qrcode")
public class DbQRCodeBean {
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor.
	 */
	public DbQRCodeBean() {
	}
}
