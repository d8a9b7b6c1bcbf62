package com.evsanor.pressreader.android.radio.service;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * A text-to-speech engine that takes its time, unlike Robolectric's, which finishes each utterance
 * at once: an utterance starts when its turn comes and is done when the test finishes it.
 */
@Implements(TextToSpeech.class)
public class ShadowSpeakingTextToSpeech extends ShadowTextToSpeech {
    public final List<String> spoken = new ArrayList<>();
    private final List<String> queue = new ArrayList<>();

    public static ShadowSpeakingTextToSpeech last() {
        return Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Implementation
    @Override
    protected synchronized int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        if (queueMode == TextToSpeech.QUEUE_FLUSH) {
            queue.clear();
        }
        spoken.add(text.toString());
        queue.add(utteranceId);
        if (queue.size() == 1) {
            getUtteranceProgressListener().onStart(utteranceId);
        }
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected synchronized int stop() {
        queue.clear();
        return TextToSpeech.SUCCESS;
    }

    /** The utterance being spoken ends and the next one starts. */
    public synchronized void finishUtterance() {
        String done = queue.remove(0);
        getUtteranceProgressListener().onDone(done);
        if (!queue.isEmpty()) {
            getUtteranceProgressListener().onStart(queue.get(0));
        }
    }

    public synchronized boolean isSpeaking() {
        return !queue.isEmpty();
    }
}
