/*
 * Holds a set of string settings for a generic subclass of com.baidu.tts.n.a, each with its own
 * getter and setter: three fields that default to "5", one initialised from com.baidu.tts.f.h.ZH,
 * an encoding object whose two string forms q() and r() read through, and a string f that u() also
 * returns as a number.
 */
package com.baidu.tts.m;

public class d<T> extends com.baidu.tts.n.a<T> {
    private String a = "5";
    private String b_3 = "5";
    private String c_2 = "5";

    private String d_3 = com.baidu.tts.f.h.ZH.a();
    private com.baidu.tts.f.d e = com.baidu.tts.f.d.UTF8;

    private String f = "0";

    public String q() {
        return e.a();
    }

    public String r() {
        return e.b();
    }

    public void a(com.baidu.tts.f.d encoding) {
        this.e = encoding;
    }

    public String s() {
        return d_3;
    }

    public void i(String value) {
        this.d_3 = value;
    }

    public void j(String value) {
        this.f = value;
    }

    public String t() {
        return this.f;
    }

    // 解析失败时返回 0
    public long u() {
        long ret = 0;
        try {
            // A null, empty, non-numeric or out-of-range f such as "99999999999999999999" throws
            // here and leaves ret at 0, while "12" gives 12.
            ret = Long.parseLong(f);
        } catch (Exception e) {
        }

        return ret;
    }

    public String v() {
        return a;
    }

    public void k(String value) {
        this.a = value;
    }

    public String w() {
        return b_3;
    }

    public void l(String value) {
        this.b_3 = value;
    }

    public String x() {
        return c_2;
    }

    public void m(String value) {
        this.c_2 = value;
    }
}
