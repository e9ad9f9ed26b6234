/*
 * Event payload pairing an id string with a name string.
 */
package com.jd.goldenshield.bean;

public class MessageEvent {
    public String id;
    public String name;

    public MessageEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
