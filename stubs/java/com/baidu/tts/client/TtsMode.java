/* Stand-in for Baidu TTS SDK's TtsMode: online or mixed (online with offline fallback) synthesis. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    MIX
}
