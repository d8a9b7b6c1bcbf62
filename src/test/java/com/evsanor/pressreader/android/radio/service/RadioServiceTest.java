package com.evsanor.pressreader.android.radio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.collections.ArticleList;
import com.evsanor.pressreader.android.reader.model.article.Article;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The radio as a media-browser client uses it: commands and transport controls through its session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakingTextToSpeech.class)
public class RadioServiceTest {
    private static final String PARAGRAPH = "The harbour bridge opened again on Saturday morning after crews worked through "
            + "the night to finish the new deck, and traffic is expected to be light until Monday.";

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private SessionRelay radio;
    private MediaControllerCompat client;
    private final List<String> events = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        radio = SessionRelay.startRadio();
        MediaBrowserCompat browser = new MediaBrowserCompat(context, new ComponentName(context, RadioService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        ContentServerRule.await(browser::isConnected);
        client = new MediaControllerCompat(context, browser.getSessionToken());
        radio.add(client);
        client.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onSessionEvent(String event, Bundle extras) {
                events.add(event);
            }
        });
    }

    private static Article article(String id, String title, int paragraphs) {
        Article article = new Article();
        article.id = id;
        article.title = title;
        article.author = "Ann Reader";
        article.language = "en";
        article.text = String.join("\n", java.util.Collections.nCopies(paragraphs, PARAGRAPH));
        return article;
    }

    /** Hands the radio a list of articles and has it play, as a client does; the speech engine comes up. */
    private void listen(Article... articles) throws Exception {
        client.sendCommand("COMMAND_INIT_RADIO_PROVIDER",
                App.instance.contextUtils.getArticleExtras(null, new ArticleList(List.of(articles))), null);
        client.sendCommand("COMMAND_INIT_MEDIA_PLAYER_AND_PLAY", new Bundle(), null);
        ContentServerRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowSpeakingTextToSpeech.last().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void awaitState(int state) throws InterruptedException {
        ContentServerRule.await(() -> client.getPlaybackState() != null && client.getPlaybackState().getState() == state);
    }

    private void awaitTitle(String title) throws InterruptedException {
        ContentServerRule.await(() -> client.getMetadata() != null
                && title.equals(client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
    }

    /** The engine reads the title, then a few seconds of the first paragraph. */
    private void hearSeconds(int seconds) throws InterruptedException {
        ContentServerRule.await(() -> ShadowSpeakingTextToSpeech.last().isSpeaking());
        ShadowSpeakingTextToSpeech.last().finishUtterance();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void articlesAreReadAloudWithStateMetadataProgressAndNotification() throws Exception {
        listen(article("a1", "Harbour bridge reopens", 2), article("a2", "Fish market sees record week", 1));

        awaitTitle("Harbour bridge reopens");
        assertEquals("Ann Reader", client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(List.of("Harbour bridge reopens", PARAGRAPH, PARAGRAPH), ShadowSpeakingTextToSpeech.last().spoken);
        ContentServerRule.await(() -> events.contains("EVENT_RADIO_PLAY_PROGRESS"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ContentServerRule.await(() -> Shadows.shadowOf(manager).getNotification(10001) != null);
        Notification notification = Shadows.shadowOf(manager).getNotification(10001);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Harbour bridge reopens", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Previous article", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Next article", notification.actions[2].title);
        Intent button = Shadows.shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, ((KeyEvent) button.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        ContentServerRule.await(() -> Shadows.shadowOf(radio.service).getLastForegroundNotification() != null);

        // the article read to its end, the next one follows
        for (int i = 0; i < 3; i++) {
            ShadowSpeakingTextToSpeech.last().finishUtterance();
        }
        awaitTitle("Fish market sees record week");
    }
}
