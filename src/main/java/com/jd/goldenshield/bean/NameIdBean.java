/*
 * Immutable id and display-name pair; toString returns only the name, so a picker built on these
 * objects shows the name text.
 */
package com.jd.goldenshield.bean;

/**
 * 油品型号（选择器中显示名称）
 */
public class NameIdBean {
	private int id;
	private String name;

	public NameIdBean(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
