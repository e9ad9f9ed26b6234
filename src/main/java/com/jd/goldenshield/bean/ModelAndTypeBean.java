/*
 * Filter item holding model and type ids, a display name, and a select flag that
 * RecycleViewAdapter reads to highlight it.
 */
package com.jd.goldenshield.bean;

/**
 * 筛选项：油品型号（或加油站公司），可选中
 */
public class ModelAndTypeBean {
	private int modelID;
	private int typeID;
	private String name;
	/**
	 * Defaults to false, so new items start unselected.
	 */
	private boolean select;

	public int getModelID() {
		return modelID;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
