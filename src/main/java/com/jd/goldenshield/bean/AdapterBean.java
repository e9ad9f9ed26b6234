/*
 * Holds display data for one list row: an image resource id or a read value, a title, and up to
 * two extra strings. Each overloaded constructor fills only some of the public fields and leaves
 * the rest at 0 or null.
 */
package com.jd.goldenshield.bean;

/**
 * 数据的尺子
 *
 */

public class AdapterBean {
    public int imageId;
    public String title;
    public String read;
    public String extra;
    public String extraTwo;

    public AdapterBean(int imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }
    /**
     * Here the first argument becomes read and the second becomes title, which is the reverse of
     * the order in the three-string constructor.
     */
    public AdapterBean(String read, String title) {
        this.read = read;
        this.title = title;
    }

    public AdapterBean(int imageId, String title, String read) {
        this.imageId = imageId;
        this.title = title;
        this.read = read;
    }

    /**
     * The third string goes to extra. extraTwo stays null unless the four-string constructor is used.
     */
    public AdapterBean(String title, String read, String extra) {
        this.title = title;
        this.read = read;
        this.extra = extra;
    }

    public AdapterBean(String title, String read, String extra, String extraTwo) {
        this.title = title;
        this.read = read;
        this.extra = extra;
        this.extraTwo = extraTwo;
    }

}
