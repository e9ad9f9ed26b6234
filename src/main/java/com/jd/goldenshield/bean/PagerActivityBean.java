/*
 * One slide of a station carousel: an int id, a photo string, an int count and a title, all set by
 * the constructor.
 */
package com.jd.goldenshield.bean;

/**
 * 加油站轮播数据的尺子
 */

public class PagerActivityBean {
    public int id;
    public String photo;
    public int count;
    public String title;

    public PagerActivityBean(int id, String photo, int count, String title) {
        this.id = id;
        this.photo = photo;
        this.count = count;
        this.title = title;
    }
}
