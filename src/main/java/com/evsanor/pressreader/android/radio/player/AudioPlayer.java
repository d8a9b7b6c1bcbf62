/*
 * Wraps a single MediaPlayer, which init makes once and load reuses for each track. Preparation is
 * asynchronous, and the prepared flag gates each call into MediaPlayer, so a call made in the
 * wrong state is ignored or answers 0. Outcomes go to the service's handler as RadioPlayer message
 * codes. Speed is applied only at start.
 */
package com.evsanor.pressreader.android.radio.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.evsanor.pressreader.android.radio.model.RadioArticle;

import java.io.IOException;

/** Plays the recordings of an audio issue's articles with a MediaPlayer. */
public class AudioPlayer implements RadioPlayer {
    private final Handler handler;
    private MediaPlayer player;
    private boolean prepared;
    private float speed = 1f;

    public AudioPlayer(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void init(Context context, String language, boolean forceEnglish) {
        // A second init does nothing, and the language arguments are not used here.
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(mp -> {
            prepared = true;
            handler.sendEmptyMessage(MSG_PREPARED);
        });
        player.setOnCompletionListener(mp -> handler.sendEmptyMessage(MSG_COMPLETED));
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            handler.sendEmptyMessage(MSG_ERROR);
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener after it.
            return true;
        });
    }

    @Override
    public void load(Context context, RadioArticle article) throws IOException {
        prepared = false;
        // Requires init first; reset returns the player to idle, so a new source can be set even
        // mid-track.
        player.reset();
        player.setDataSource(context, Uri.parse(article.uri));
        // MSG_PREPARED comes later from the listener; until then start does nothing.
        player.prepareAsync();
    }

    @Override
    public void start() {
        if (prepared) {
            // Playback speed needs API 23 or later; below that, or at speed 1, the player's
            // parameters are left as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed != 1f) {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            }
            player.start();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void stop() {
        if (prepared) {
            // After stop the player needs a new load before it can start again, so prepared is
            // cleared.
            player.stop();
        }
        prepared = false;
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void seekTo(long position) {
        if (prepared) {
            player.seekTo((int) position);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Takes effect from the next start. */
    @Override
    public void setSpeechRate(int rate) {
        // Percent to factor: 150 gives 1.5f; 0 or a negative rate gives 1.
        speed = rate > 0 ? rate / 100f : 1f;
    }
}
