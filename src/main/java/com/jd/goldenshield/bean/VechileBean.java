/*
 * Describes one of the current user's vehicles: oil category id, plate number, refuel type name
 * and id, oil category name, a limit and an id. The constructor accepts Object arguments and
 * copies each one only when it has the expected runtime type. toString returns the plate number,
 * so an adapter that displays items through toString shows the plate.
 */
package com.jd.goldenshield.bean;

/**
 * 当前用户的车辆
 * 
 *
 */
public class VechileBean {
	private int oil_categ;//油品ID
	private String plate_number;//车牌号
	private String oil_model_name;//加油类型
	private String oil_categ_name;//油品类型
	private int limit;//加油总量(上限)
	private int id;
	private int oil_model;//加油类型

	/**
	 * Any argument whose runtime type does not match is skipped, leaving its field at 0 or null.
	 * This includes null, and also a Long or Double passed for an int field. For example, passing
	 * 5L for limit fails the Integer check, so limit stays 0.
	 */
	public VechileBean(Object oil_categ, Object plate_number,
			Object oil_model_name, Object oil_categ_name, Object limit,
			Object id,Object oil_model) {
		if (oil_categ instanceof Integer) {
			this.oil_categ = (Integer) oil_categ;
		}
		if (plate_number instanceof String){
			this.plate_number = (String) plate_number;
		}
		if (oil_model_name instanceof String){
			this.oil_model_name = (String) oil_model_name;
		}
		if (oil_categ_name instanceof String){
			this.oil_categ_name = (String) oil_categ_name;
		}
		if (limit instanceof Integer){
			this.limit = (Integer) limit;
		}
		if (id instanceof Integer){
			this.id = (Integer) id;
		}
		if (oil_model instanceof Integer){
			this.oil_model = (Integer) oil_model;
		}
	}

	/**
	 * Returns null when plate_number was not a String in the constructor and setPlate_number was
	 * never called.
	 */
	@Override  
    public String toString() {
        return plate_number;  
    }  
	

	public int getOil_categ() {
		return oil_categ;
	}

	public void setOil_categ(int oil_categ) {
		this.oil_categ = oil_categ;
	}

	public String getPlate_number() {
		return plate_number;
	}

	public void setPlate_number(String plate_number) {
		this.plate_number = plate_number;
	}

	public String getOil_model_name() {
		return oil_model_name;
	}

	public void setOil_model_name(String oil_model_name) {
		this.oil_model_name = oil_model_name;
	}

	public String getOil_categ_name() {
		return oil_categ_name;
	}

	public void setOil_categ_name(String oil_categ_name) {
		this.oil_categ_name = oil_categ_name;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOil_model() {
		return oil_model;
	}

	public void setOil_model(int oil_model) {
		this.oil_model = oil_model;
	}


}
