package com.evsanor.pressreader.android.radio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.collections.ArticleList;
import com.evsanor.pressreader.android.radio.service.RadioService;
import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.Collection;

/**
 * Starts the radio for the reader's listen actions: connects to RadioService as a media-browser
 * client, hands it what to play (an issue, one article or an article list) and has it play, and
 * answers what the radio's session asks of the screen (a purchase once the free articles are
 * heard; the text-to-speech engine or its language to install).
 */
public class RadioLauncher {
    private final Activity activity;
    public MediaBrowserCompat browser;
    public MediaControllerCompat controller;
    /** What the next radio is to play once the stopped one is gone. */
    private Bundle pending;

    public final MediaControllerCompat.Callback sessionEvents = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionDestroyed() {
            if (pending != null) {
                connect(pending);
            } else {
                disconnect();
            }
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            switch (event) {
            case "EVENT_REQUEST_ISSUE_PURCHASE":
                App.instance.contextUtils.openSubscriptions(activity);
                break;
            case "EVENT_CHECK_TTS_INSTALLED":
                activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
                break;
            case "EVENT_TTS_INSTALL_LANGUAGE":
                activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
                break;
            }
        }
    };

    public RadioLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plays an article, the articles of a list, or (no data) the issue of the reader's extras;
     * a radio already playing is stopped first, and the new one starts once it is gone.
     */
    @SuppressWarnings("unchecked")
    public void listen(Object data, Bundle issueExtras) {
        ContextUtils contextUtils = App.instance.contextUtils;
        Bundle extras;
        if (data instanceof Article) {
            extras = contextUtils.getArticleExtras(((Article) data).getId(), data);
        } else if (data instanceof Collection) {
            extras = contextUtils.getArticleExtras(null, new ArticleList((Collection<Article>) data));
        } else if (issueExtras != null) {
            extras = issueExtras;
        } else {
            return;
        }
        if (controller != null) {
            stopThenConnect(extras);
        } else {
            connect(extras);
        }
    }

    /**
     * Android hands a new connection the service that still runs, provider and all, so the
     * running radio stops and the new one connects once the stopped one is unbound and gone.
     */
    private void stopThenConnect(Bundle extras) {
        pending = extras;
        controller.sendCommand("COMMAND_RADIO_FORCE_STOP", null, null);
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
    }

    private void connect(Bundle extras) {
        disconnect();
        browser = new MediaBrowserCompat(activity, new ComponentName(activity, RadioService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                controller = new MediaControllerCompat(activity, browser.getSessionToken());
                controller.registerCallback(sessionEvents);
                if (controller.getMetadata() != null || controller.getPlaybackState() != null) {
                    // a radio that another screen started plays on
                    stopThenConnect(extras);
                    return;
                }
                controller.sendCommand("COMMAND_INIT_RADIO_PROVIDER", extras, null);
                Bundle play = new Bundle();
                play.putBoolean("ARG_TTS_FORCE_ENGLISH", false);
                controller.sendCommand("COMMAND_INIT_MEDIA_PLAYER_AND_PLAY", play, null);
            }
        }, null);
        browser.connect();
    }

    /** Lets go of the radio; it plays on while it has something to play. */
    public void disconnect() {
        pending = null;
        if (controller != null) {
            controller.unregisterCallback(sessionEvents);
            controller = null;
        }
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
    }
}
