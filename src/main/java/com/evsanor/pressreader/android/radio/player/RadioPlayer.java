package com.evsanor.pressreader.android.radio.player;

import android.content.Context;

import com.evsanor.pressreader.android.radio.model.RadioArticle;

/**
 * Plays the radio's tracks. A player tells its service's handler what happened, by these message
 * codes; positions and durations are in milliseconds.
 */
public interface RadioPlayer {
    int MSG_ERROR = 101;
    int MSG_COMPLETED = 102;
    int MSG_CHECK_TTS_INSTALLED = 103;
    int MSG_TTS_INSTALL_LANGUAGE = 104;
    int MSG_PREPARED = 105;

    /** Readies the player for the language (English if forced); may be called again. */
    void init(Context context, String language, boolean forceEnglish);

    /** Loads the track; MSG_PREPARED follows once it can start. */
    void load(Context context, RadioArticle article) throws Exception;

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long position);

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    /** The rate in percent of the normal one. */
    void setSpeechRate(int rate);
}
