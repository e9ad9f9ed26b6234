/*
 * Serializable holder for one check result: amount spent, pass time, pass date and pass ids, all
 * kept as strings and set once through the constructor.
 */
package com.jd.goldenshield.bean;

import java.io.Serializable;

public class CheckResultBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String spendAmount;
	public String passTime;
	public String passDate;
	public String passIds;
	
	public CheckResultBean(String spendAmount, String passTime, String passDate, String passIds) {
		this.spendAmount = spendAmount;
		this.passTime = passTime;
		this.passDate = passDate;
		this.passIds = passIds;
	}
}
