/*
 * Oil category with its id, name and list of NameIdBean models, filled through setters; toString
 * returns the name, so a picker lists categories by name.
 */
package com.jd.goldenshield.bean;

import java.util.List;

/**
 * 油品种类及其型号（选择器中显示名称）
 */
public class OilModelBean {
	private int id;
	private String name;
	private List<NameIdBean> oils;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<NameIdBean> getOils() {
		return oils;
	}

	public void setOils(List<NameIdBean> oils) {
		this.oils = oils;
	}

	@Override
	public String toString() {
		return name;
	}
}
