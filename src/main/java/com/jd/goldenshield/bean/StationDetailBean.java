/*
 * Holds four detail strings for a station (exp, cheap, date and type), kept private behind getter
 * and setter pairs and first set together by the constructor.
 */
package com.jd.goldenshield.bean;

public class StationDetailBean {
    private String exp;
    private String cheap;
    private String date;
    private String type;

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getCheap() {
        return cheap;
    }

    public void setCheap(String cheap) {
        this.cheap = cheap;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This is the only constructor, so every instance starts with all four values set. Any of them
     * may be null if null is passed.
     */
    public StationDetailBean(String exp, String cheap, String date, String type) {

        this.exp = exp;
        this.cheap = cheap;
        this.date = date;
        this.type = type;
    }
}
