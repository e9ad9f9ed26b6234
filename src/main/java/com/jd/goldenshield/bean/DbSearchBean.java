package com.jd.goldenshield.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 地址搜索结果
 */
@DatabaseTable(tableName = "search")
public class DbSearchBean {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private double lat;
	@DatabaseField
	private double lon;

	/**
	 * ORMLite instantiates rows through this no-argument constructor when reading them.
	 */
	public DbSearchBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
