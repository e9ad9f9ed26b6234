/* Stand-in for Baidu TTS SDK's SpeechSynthesizer: speak() records the text instead of sounding it. */
package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
    private static final List<String> SPOKEN = new ArrayList<>();

    private TtsMode mode;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    /** The texts spoken so far, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setContext(Context context) {
    }

    /**
     * This stub ignores the credentials, context and parameters, whereas the Baidu SDK uses them
     * to authorise and configure synthesis.
     */
    public void setParam(String key, String value) {
    }

    public void initTts(TtsMode mode) {
        this.mode = mode;
    }

    /** Records the text when the engine has been initialised; returns 0, or -1 before initTts. */
    public int speak(String text) {
        if (mode == null) {
            return -1;
        }
        synchronized (SPOKEN) {
            SPOKEN.add(text);
        }
        return 0;
    }
}
