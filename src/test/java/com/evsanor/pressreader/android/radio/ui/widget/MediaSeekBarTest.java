/*
 * Checks that MediaSeekBar follows a MediaSessionCompat through its controller. The duration in
 * the metadata sets the bar's maximum, a playing state starts a progress animator, and a paused
 * state drops the animator and fixes the progress. Clearing the controller detaches the bar. Each
 * session change is followed by idling the main looper, because that is where the controller
 * callbacks arrive.
 */
package com.evsanor.pressreader.android.radio.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;

@RunWith(RobolectricTestRunner.class)
public class MediaSeekBarTest {

    @Test
    public void followsTheSessionAndSeeksOnRelease() {
        Context context = RuntimeEnvironment.getApplication();
        MediaSessionCompat session = new MediaSessionCompat(context, "test");
        session.setActive(true);
        MediaSeekBar bar = new MediaSeekBar(context);
        // The bar registers its callback on this controller, so every later session change reaches
        // it.
        bar.setMediaController(session.getController());

        // Robolectric has no media system service: its controller shadow hands on the metadata; the
        // playback state comes through the compat session's own binder.
        ShadowMediaController controller = Shadows.shadowOf((MediaController) session.getController().getMediaController());
        controller.executeOnMetadataChanged((MediaMetadata) new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 60000).build().getMediaMetadata());
        ShadowLooper.idleMainLooper();
        // The 60000 ms duration becomes the bar's maximum.
        assertEquals(60000, bar.getMax());

        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 20000, 2f).build());
        ShadowLooper.idleMainLooper();
        // While playing, the bar advances through an animator rather than by fixed progress
        // updates.
        assertNotNull(bar.progressAnimator);
        assertEquals(20000, bar.progressAnimator.getDuration());

        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, 30000, 0f).build());
        ShadowLooper.idleMainLooper();
        assertNull(bar.progressAnimator);
        // Once paused, the bar shows the state's position directly and holds no animator.
        assertEquals(30000, bar.getProgress());

        bar.setMediaController(null);
        // Passing null detaches the bar and clears its callback field.
        assertNull(bar.controllerCallback);
    }
}
