/*
 * Serializable holder for a sub-account's account name, password and numeric id. The fields are
 * fixed at construction, and only the account and the id can be read.
 */
package com.jd.goldenshield.bean;

import java.io.Serializable;

/**
 * 管理号下的加油号
 */
public class CreateStationAccountBean implements Serializable {
	private String account;
	private String pwd;
	private int id;

	public CreateStationAccountBean(String account, String pwd, int id) {
		this.account = account;
		this.pwd = pwd;
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public int getId() {
		return id;
	}
}
