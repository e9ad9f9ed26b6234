/*
 * Fuel-code record that keeps every value as the string received; being Serializable lets it
 * travel in an Intent or Bundle.
 */
package com.jd.goldenshield.bean;

import java.io.Serializable;

/**
 * 已失效的加油码
 */
public class YsxBean implements Serializable {
	private String qrcode;
	private String car;
	private String number;//油品型号
	private String price;//金额
	private String time;
	private String id;

	/**
	 * Argument order matters: YsyFragment passes the appoint code, vehicle, model name, amount,
	 * create date and id in exactly this order.
	 */
	public YsxBean(String qrcode, String car, String number, String price,
			String time, String id) {
		this.qrcode = qrcode;
		this.car = car;
		this.number = number;
		this.price = price;
		this.time = time;
		this.id = id;
	}

	public String getQrcode() {
		return qrcode;
	}

	public String getCar() {
		return car;
	}

	public String getNumber() {
		return number;
	}

	public String getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public String getId() {
		return id;
	}
}
