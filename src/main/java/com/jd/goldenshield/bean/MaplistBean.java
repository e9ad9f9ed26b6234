/*
 * Describes one station entry in a list: name, image, address, a youhui string, distance text, a
 * numeric price and an optional map position. It also holds model type, city, station id and oil
 * fields that only setters fill. Both constructors set the first six values, and only one of them
 * also sets latLng.
 */
package com.jd.goldenshield.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 加油站列表的尺子
 * 
 *
 */

public class MaplistBean implements Serializable{

	private String name, img, address, youhui, distance;
	/**
	 * Kept as a double, while distance and the other displayed values are Strings.
	 */
	private double price;
	/**
	 * Stays null unless it is set by the seven-argument constructor or by setLatLng, so code
	 * reading it should expect null.
	 */
	private LatLng latLng;
	/**
	 * modelType, city, stationID and oil have no constructor parameter, so they stay null until
	 * their setters run.
	 */
	private String modelType;
	private String city;
	private String stationID;
	private String oil;

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getStationID() {
		return stationID;
	}

	public void setStationID(String stationID) {
		this.stationID = stationID;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public MaplistBean(String name, String img, String address, String youhui,
			String distance, double price, LatLng latLng) {

		this.name = name;
		this.img = img;
		this.address = address;
		this.youhui = youhui;
		this.distance = distance;
		this.price = price;
		this.latLng = latLng;

	}

	/**
	 * Same as the constructor above but without latLng, so getLatLng returns null for entries
	 * built this way.
	 */
	public MaplistBean(String name, String img, String address, String youhui,
			String distance, double price) {

		this.name = name;
		this.img = img;
		this.address = address;
		this.youhui = youhui;
		this.distance = distance;
		this.price = price;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the youhui String set by a constructor or by setYouhui.
	 */
	public String isYouhui() {
		return youhui;
	}

	public void setYouhui(String youhui) {
		this.youhui = youhui;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
