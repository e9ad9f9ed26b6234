/* Stand-in for Baidu TTS SDK's internal com.baidu.tts.f.h: the synthesis languages. */
package com.baidu.tts.f;

public enum h {
    ZH("zh");

    private final String value;

    h(String value) {
        this.value = value;
    }

    public String a() {
        return value;
    }
}
