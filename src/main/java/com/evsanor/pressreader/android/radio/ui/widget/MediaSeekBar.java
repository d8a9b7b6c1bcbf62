/*
 * A seek bar that follows a MediaControllerCompat. Metadata sets the maximum to the track
 * duration. Each playback state sets the position and, while playing, starts a linear
 * ValueAnimator that carries the thumb to the end at the playback speed. A user drag stops that
 * animation, and releasing the thumb sends seekTo with the chosen progress. onStopTrackingTouch
 * uses the stored controller, so setMediaController has to be called before the user can drag.
 */
package com.evsanor.pressreader.android.radio.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class MediaSeekBar extends AppCompatSeekBar {
    /**
     * True from the start to the end of a user drag; the animator's update callback checks it and
     * cancels itself.
     */
    public boolean tracking = false;
    public MediaControllerCompat mMediaController;
    /**
     * At most one animator runs at a time; each playback state change cancels it and replaces it.
     */
    public ValueAnimator progressAnimator;
    public OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Progress is in the same milliseconds as the metadata duration and the state position
            // it was built from.
            mMediaController.getTransportControls().seekTo(getProgress());
            tracking = false;
        }
    };

    public MediaSeekBar(final Context context) {
        super(context);
        // Calls the superclass directly because this class's own setOnSeekBarChangeListener drops
        // its argument.
        super.setOnSeekBarChangeListener(seekListener);
    }

    public MediaSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(seekListener);
    }

    public MediaSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        super.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Ignores listeners from callers, so seekListener stays installed and keeps both the tracking
     * flag and the seek working.
     */
    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {

    }

    /**
     * A non-null controller gets a new callback in place of the current controller's. Passing
     * null unregisters the callback from the current controller.
     */
    public void setMediaController(final MediaControllerCompat mediaController) {
        // A new controller gets a new callback in place of the old one's. Null with a stored
        // controller unregisters the callback and clears it. Null with none stored only stores
        // null.
        if (mediaController != null) {
            if (mMediaController != null) {
                mMediaController.unregisterCallback(controllerCallback);
            }
            controllerCallback = new ControllerCallback();
            mediaController.registerCallback(controllerCallback);
        } else if (mMediaController != null) {
            mMediaController.unregisterCallback(controllerCallback);
            controllerCallback = null;
        }
        mMediaController = mediaController;
    }

    /**
     * Assigned in setMediaController; null once the controller is cleared.
     */
    public ControllerCallback controllerCallback;

    public class ControllerCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata) {
            // Missing metadata gives 0. The long duration is cast to int.
            final int duration = metadata != null
                    ? (int) metadata.getBundle().getLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                    : 0;
            // Progress restarts at 0 for each metadata change before the new range is applied.
            setProgress(0);
            setMax(duration);
        }

        @Override
        public void onPlaybackStateChanged(final PlaybackStateCompat state) {
            // Stops the old animation before the new position is applied, so two animators never
            // write progress at once.
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }

            // A null state gives position 0; the long position is cast to int.
            final int progress = state != null ? (int) state.getPosition() : 0;
            setProgress(progress);

            // Animates only in STATE_PLAYING; in paused or other states the thumb rests at the
            // reported position.
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // Progress left until the max.
                final int progressLeft = getMax() - progress;

                // Now find the estimated time until the end of progress.
                final int estimatedTimeToMax = (int) (progressLeft / state.getPlaybackSpeed());

                // For example, max 60000, progress 20000 and speed 2 give a 20000 ms animation
                // from 20000 to 60000.
                final int duration = estimatedTimeToMax;
                progressAnimator = ValueAnimator.ofInt(progress, getMax())
                        .setDuration(duration);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.addUpdateListener(this);
                progressAnimator.start();
            }
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // During a drag the animation is cancelled so the thumb follows the finger; the next
            // playback state starts a new one.
            if (tracking) {
                animation.cancel();
                return;
            }

            // ofInt animators yield Integer values, which unbox here.
            final int animatedIntValue = (int) animation.getAnimatedValue();
            setProgress(animatedIntValue);
        }

        @Override
        public void binderDied() {
        }
    }
}
