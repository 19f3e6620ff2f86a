/*
 * Reads text aloud through one TextToSpeech engine, held by a lazily created singleton bound to
 * the application context. Engine setup is asynchronous: a speak call before onInit succeeds only
 * stores its text in pending, keeping the latest, and onInit reads that text once the language is
 * set to Chinese. Each later speak flushes whatever is playing. stop clears pending and halts the
 * engine. If setup fails, ready stays false and the text stays pending.
 */
package com.symezo.subjectone.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** 小秘书: reads questions aloud with the system text-to-speech. */
public class AssistantManager implements TextToSpeech.OnInitListener {
    private static AssistantManager instance;
    private final TextToSpeech tts;
    private boolean ready;
    private String pending;

    private AssistantManager(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), this);
    }

    public static synchronized AssistantManager getInstance(Context context) {
        if (instance == null) instance = new AssistantManager(context);
        return instance;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) return;
        tts.setLanguage(Locale.CHINA);
        ready = true;
        if (pending != null) speak(pending);
    }

    /** Reads the text, replacing whatever is being read. */
    public void speak(String text) {
        if (!ready) {
            pending = text;
            return;
        }
        pending = null;
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "assistant");
    }

    public boolean isSpeaking() {
        return pending != null || (ready && tts.isSpeaking());
    }

    public void stop() {
        pending = null;
        if (ready) tts.stop();
    }
}
