package com.evsanor.pressreader.android.core;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.evsanor.pressreader.android.app.App;

/**
 * The audio focus of the app's player: one listener holds it at a time and hears when the system
 * takes it away or gives it back.
 */
public final class AudioFocusManager {

    /** Hears the focus changes, as AudioManager numbers them (1 gain, -1 loss, -2 and -3 transient losses). */
    public interface FocusListener {
        void onAudioFocusChange(int focusChange);
    }

    /** Hooks of the player that holds the focus: none are called. */
    public interface Callback {
    }

    /** The phone's call state as TelephonyManager numbers it: 0 idle, 1 ringing, 2 in a call. */
    public static final class CallState {
        /** Read from the audio mode, which tells the same without the phone-state permission. */
        public int getCallState() {
            int mode = audioManager(App.instance.context).getMode();
            return mode == AudioManager.MODE_RINGTONE ? TelephonyManager.CALL_STATE_RINGING
                    : mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static final CallState telephonyManager = new CallState();
    public static Callback callback;
    private static AudioManager.OnAudioFocusChangeListener holder;

    private AudioFocusManager() {
    }

    /** Asks for the music stream's focus for the listener; gives whether it was granted. */
    public static boolean requestFocus(Context context, FocusListener listener) {
        abandonFocus(context);
        holder = listener::onAudioFocusChange;
        return audioManager(context).requestAudioFocus(holder, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void abandonFocus(Context context) {
        if (holder != null) {
            audioManager(context).abandonAudioFocus(holder);
            holder = null;
        }
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
