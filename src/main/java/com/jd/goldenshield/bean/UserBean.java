/*
 * Profile of the logged-in user set through the constructor, with the token and the two account
 * numbers added later through setters.
 */
package com.jd.goldenshield.bean;

/**
 * 当前登录用户
 */
public class UserBean {
	private String address;
	private String userName;
	private String phone;
	private String uid;
	private String password;
	private String portrait;
	private String token;
	private String driverAccount;//加油号
	private String manageAccount;//管理号

	/**
	 * The token, driverAccount and manageAccount fields stay null until their setters run.
	 */
	public UserBean(String address, String userName, String phone, String uid,
			String password, String portrait) {
		this.address = address;
		this.userName = userName;
		this.phone = phone;
		this.uid = uid;
		this.password = password;
		this.portrait = portrait;
	}

	public String getUid() {
		return uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDriverAccount() {
		return driverAccount;
	}

	public void setDriverAccount(String driverAccount) {
		this.driverAccount = driverAccount;
	}

	public void setManageAccount(String manageAccount) {
		this.manageAccount = manageAccount;
	}
}
