/*
 * Serializable description of a recharge bank: a display name, a logo int, and pay and notice
 * addresses. Only the name and the logo have getters.
 */
package com.jd.goldenshield.bean;

import java.io.Serializable;

/**
 * 充值银行
 */
public class BankBean implements Serializable {
	private String bankName;
	private String payUrl;//支付地址
	private String noticeUrl;//通知地址
	private int bankLogo;

	public BankBean(String bankName, String payUrl, String noticeUrl, int bankLogo) {
		this.bankName = bankName;
		this.payUrl = payUrl;
		this.noticeUrl = noticeUrl;
		this.bankLogo = bankLogo;
	}

	public String getBankName() {
		return bankName;
	}

	public int getBankLogo() {
		return bankLogo;
	}
}
