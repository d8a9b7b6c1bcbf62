/*
 * Splits an article into chunks, the title followed by each non-blank paragraph, and precomputes
 * where each chunk starts at 60 ms per character. It queues one utterance per chunk, with the
 * chunk's index as the id, and the engine's progress callbacks update current and chunkStartedAt.
 * Every position is that normal-rate estimate divided by the rate. MSG_PREPARED is sent when both
 * the engine is ready and an article is loaded, by whichever of onInit and load comes second.
 */
package com.evsanor.pressreader.android.radio.player;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.evsanor.pressreader.android.radio.model.RadioArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads articles aloud with the device's text-to-speech engine: the title, then each paragraph as
 * an utterance. The engine tells no times, so positions are estimated from the text's length.
 */
public class SpeechPlayer extends UtteranceProgressListener implements RadioPlayer, TextToSpeech.OnInitListener {
    /** The time a character takes at the normal rate. */
    static final int MILLIS_PER_CHAR = 60;

    private final Handler handler;
    private TextToSpeech tts;
    private boolean ready;
    private boolean loaded;
    private Locale locale;
    private float rate = 1f;
    private final List<String> chunks = new ArrayList<>();
    /** Where each chunk starts at the normal rate; the last entry is the whole length. */
    private long[] starts = {0};
    /**
     * Volatile because the utterance callbacks run on the engine's own thread, not the handler's.
     */
    private volatile int current;
    private volatile long chunkStartedAt;
    private volatile boolean playing;

    public SpeechPlayer(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void init(Context context, String language, boolean forceEnglish) {
        // Forced English wins over the language; a null language falls back to the device default.
        locale = forceEnglish ? Locale.ENGLISH : language != null ? new Locale(language) : Locale.getDefault();
        if (tts == null) {
            tts = new TextToSpeech(context.getApplicationContext(), this);
            tts.setOnUtteranceProgressListener(this);
        } else if (ready) {
            applyLanguage();
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            handler.sendEmptyMessage(MSG_CHECK_TTS_INSTALLED);
            return;
        }
        ready = true;
        // A language that is missing or unsupported sends no MSG_PREPARED.
        if (applyLanguage() && loaded) {
            handler.sendEmptyMessage(MSG_PREPARED);
        }
    }

    private boolean applyLanguage() {
        int result = tts.setLanguage(locale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            handler.sendEmptyMessage(MSG_TTS_INSTALL_LANGUAGE);
            return false;
        }
        // The rate is applied again after every language change.
        tts.setSpeechRate(rate);
        return true;
    }

    @Override
    public void load(Context context, RadioArticle article) {
        // Stopping resets current to 0, so a new article starts at its first chunk.
        stop();
        chunks.clear();
        if (article.title != null && !article.title.trim().isEmpty()) {
            chunks.add(article.title.trim());
        }
        for (String paragraph : (article.text == null ? "" : article.text).split("\n")) {
            if (!paragraph.trim().isEmpty()) {
                chunks.add(paragraph.trim());
            }
        }
        // Example: a title "Hi" and one paragraph of 10 characters give starts {0, 120, 720},
        // which is 720 ms at the normal rate.
        starts = new long[chunks.size() + 1];
        for (int i = 0; i < chunks.size(); i++) {
            starts[i + 1] = starts[i] + (long) chunks.get(i).length() * MILLIS_PER_CHAR;
        }
        // Also sent for an article with no chunks; start then does nothing.
        loaded = true;
        if (ready) {
            handler.sendEmptyMessage(MSG_PREPARED);
        }
    }

    /** Speaks from the current chunk; a finished article starts again. */
    @Override
    public void start() {
        if (!ready || chunks.isEmpty()) {
            return;
        }
        // current equals the chunk count after the last chunk is done.
        if (current >= chunks.size()) {
            current = 0;
        }
        playing = true;
        speakFrom(current);
    }

    private void speakFrom(int index) {
        chunkStartedAt = SystemClock.uptimeMillis();
        for (int i = index; i < chunks.size(); i++) {
            // The first utterance flushes anything still queued and the rest are appended; the id
            // is the chunk index, parsed back in onStart and onDone.
            tts.speak(chunks.get(i), i == index ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
        }
    }

    /** Stops speaking; playing resumes at the start of the chunk it was in. */
    @Override
    public void pause() {
        if (playing) {
            playing = false;
            // The engine drops its queue; current still names the chunk being spoken, so start
            // replays that chunk from its beginning.
            tts.stop();
        }
    }

    @Override
    public void stop() {
        playing = false;
        current = 0;
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void release() {
        stop();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        ready = false;
    }

    /** Goes to the chunk that holds the position. */
    @Override
    public void seekTo(long position) {
        // Converts to normal-rate time: at rate 2, position 300 gives 600; with starts {0, 120,
        // 720}, 120 <= 600, so the index is 1. The bound keeps positions past the end on the last
        // chunk.
        long at = (long) (position * rate);
        int index = 0;
        while (index < chunks.size() - 1 && starts[index + 1] <= at) {
            index++;
        }
        current = index;
        // When paused, only current moves, and the next start speaks from it.
        if (playing) {
            speakFrom(index);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        // Example: 720 at rate 1.5 gives 480.
        return (long) (starts[chunks.size()] / rate);
    }

    @Override
    public long getCurrentPosition() {
        // After completion current equals the chunk count; the min keeps the index in range, and
        // no elapsed time is added.
        int index = Math.min(current, chunks.size());
        long position = (long) (starts[index] / rate);
        if (playing && index < chunks.size()) {
            long length = (long) ((starts[index + 1] - starts[index]) / rate);
            // The elapsed time is capped at the chunk's length, so the estimate cannot pass into
            // the next chunk when the engine speaks slower.
            position += Math.min(SystemClock.uptimeMillis() - chunkStartedAt, length);
        }
        return position;
    }

    @Override
    public void setSpeechRate(int rate) {
        this.rate = rate > 0 ? rate / 100f : 1f;
        if (tts != null) {
            tts.setSpeechRate(this.rate);
        }
    }

    @Override
    public void onStart(String utteranceId) {
        // Ignored once paused or stopped, so a late callback cannot move current.
        if (playing) {
            current = Integer.parseInt(utteranceId);
            chunkStartedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onDone(String utteranceId) {
        // Only the last chunk's end finishes the article; current moves past the end, so the
        // position equals the duration and the next start begins again.
        if (playing && Integer.parseInt(utteranceId) == chunks.size() - 1) {
            playing = false;
            current = chunks.size();
            handler.sendEmptyMessage(MSG_COMPLETED);
        }
    }

    @Override
    public void onError(String utteranceId) {
        // An error in any utterance stops playing and is reported.
        playing = false;
        handler.sendEmptyMessage(MSG_ERROR);
    }
}
