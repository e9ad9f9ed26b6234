/* Stand-in for Baidu TTS SDK's internal com.baidu.tts.f.d: the text encodings, with name and code. */
package com.baidu.tts.f;

public enum d {
    UTF8("utf-8", "0");

    private final String label;
    private final String code;

    d(String name, String code) {
        this.label = name;
        this.code = code;
    }

    public String a() {
        return label;
    }

    public String b() {
        return code;
    }
}
