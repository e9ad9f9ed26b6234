/*
 * Holds values for the personal message page as public strings.
 */
package com.jd.goldenshield.bean;

/**
 * 个人消息页
 */

public class QueryCustomBean {
	
	/**
	 * historyCheck and historyPassRecord have no constructor parameter and stay null unless
	 * assigned directly.
	 */
	public String historyCheck;
	public String historyPassRecord;
	public String card;
	public String autoMessage;
	public String noPassCount;
	public String noAccount;
	
	public QueryCustomBean(String card, String autoMessage, String noPassCount,
                           String noAccount) {
		this.card = card;
		this.autoMessage = autoMessage;
		this.noPassCount = noPassCount;
		this.noAccount = noAccount;
	}
	
	
}
