/*
 * Drives RadioService the way an outside media app would: each test connects a MediaBrowserCompat,
 * builds a MediaControllerCompat on the session token, and sends custom commands and transport
 * controls. A shadow text-to-speech engine records every utterance and lets the test finish them
 * one at a time, which moves the reading forward. State changes are waited for through the
 * controller's playback state and metadata. Session events the service sends back are collected in
 * events.
 */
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
import com.evsanor.pressreader.android.radio.ui.widget.MediaSeekBar;
import com.evsanor.pressreader.android.reader.model.article.Article;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.reader.android.core.data.IssueRepository;

/** The radio as a media-browser client uses it: commands and transport controls through its session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakingTextToSpeech.class)
public class RadioServiceTest {
    /**
     * Every paragraph shares this text and gets a number appended, so each utterance in the spoken
     * list can be told apart.
     */
    private static final String PARAGRAPH = "The harbour bridge opened again on Saturday morning after crews worked through "
            + "the night to finish the new deck, and traffic is expected to be light until Monday.";

    /**
     * Serves the issue data the audio test opens, and provides await.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private SessionRelay radio;
    /**
     * The controller through which every command and transport control is sent.
     */
    private MediaControllerCompat client;
    private final List<String> events = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        // Only English is marked as available to the speech engine, so the French article below
        // has no voice.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // Gives radio, which the tests use to reach the running service.
        radio = SessionRelay.startRadio();
        MediaBrowserCompat browser = new MediaBrowserCompat(context, new ComponentName(context, RadioService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // The session token exists only once the browser is connected.
        ContentServerRule.await(browser::isConnected);
        client = new MediaControllerCompat(context, browser.getSessionToken());
        radio.add(client);
        // Collects the events the service sends over the session so that tests can wait on them.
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
        List<String> text = new ArrayList<>();
        for (int i = 1; i <= paragraphs; i++) {
            text.add(paragraph(i));
        }
        // Paragraphs are joined with newlines, and the speech engine speaks each one as its own
        // utterance.
        article.text = String.join("\n", text);
        return article;
    }

    private static String paragraph(int number) {
        return PARAGRAPH + " (" + number + ")";
    }

    private String lastSpoken() {
        List<String> spoken = ShadowSpeakingTextToSpeech.last().spoken;
        // Returns the most recent utterance.
        return spoken.get(spoken.size() - 1);
    }

    /** Hands the radio a list of articles and has it play, as a client does; the speech engine comes up. */
    private void listen(Article... articles) throws Exception {
        // The first command hands over the articles packed by getArticleExtras; the second starts
        // the player.
        client.sendCommand("COMMAND_INIT_RADIO_PROVIDER",
                App.instance.contextUtils.getArticleExtras(null, new ArticleList(List.of(articles))), null);
        client.sendCommand("COMMAND_INIT_MEDIA_PLAYER_AND_PLAY", new Bundle(), null);
        ContentServerRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        // The test itself reports a successful engine start to the init listener, which is what
        // lets speech begin.
        ShadowSpeakingTextToSpeech.last().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void awaitState(int state) throws InterruptedException {
        // The playback state is null until the service first publishes one, hence the null check.
        ContentServerRule.await(() -> client.getPlaybackState() != null && client.getPlaybackState().getState() == state);
    }

    private void awaitTitle(String title) throws InterruptedException {
        // The title is read from METADATA_KEY_TITLE of the session's current metadata.
        ContentServerRule.await(() -> client.getMetadata() != null
                && title.equals(client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
    }

    /** The engine reads the title, then a few seconds of the first paragraph. */
    private void hearSeconds(int seconds) throws InterruptedException {
        ContentServerRule.await(() -> ShadowSpeakingTextToSpeech.last().isSpeaking());
        // Finishing the current utterance, the title, moves reading into the first paragraph.
        ShadowSpeakingTextToSpeech.last().finishUtterance();
        // Advances the looper's clock by the given seconds, running delayed tasks such as the
        // played-time count on the way.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void articlesAreReadAloudWithStateMetadataProgressAndNotification() throws Exception {
        // Two articles, the first with two paragraphs.
        listen(article("a1", "Harbour bridge reopens", 2), article("a2", "Fish market sees record week", 1));

        awaitTitle("Harbour bridge reopens");
        assertEquals("Ann Reader", client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // The title and each paragraph are spoken as separate utterances, in order.
        assertEquals(List.of("Harbour bridge reopens", paragraph(1), paragraph(2)), ShadowSpeakingTextToSpeech.last().spoken);
        ContentServerRule.await(() -> events.contains("EVENT_RADIO_PLAY_PROGRESS"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The radio posts its notification under id 10001, which is where the test looks for it.
        ContentServerRule.await(() -> Shadows.shadowOf(manager).getNotification(10001) != null);
        Notification notification = Shadows.shadowOf(manager).getNotification(10001);
        // The notification's channel must exist for it to show.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Harbour bridge reopens", notification.extras.getString(Notification.EXTRA_TITLE));
        // The three actions in order: previous article, pause, next article.
        assertEquals("Previous article", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Next article", notification.actions[2].title);
        Intent button = Shadows.shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // The pause button's intent carries a KEYCODE_MEDIA_PAUSE key event for the service to
        // handle.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, ((KeyEvent) button.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        // The service has put itself in the foreground with a notification.
        ContentServerRule.await(() -> Shadows.shadowOf(radio.service).getLastForegroundNotification() != null);

        // the article read to its end, the next one follows
        for (int i = 0; i < 3; i++) {
            // Three finished utterances, the title and two paragraphs, end the first article.
            ShadowSpeakingTextToSpeech.last().finishUtterance();
        }
        awaitTitle("Fish market sees record week");
    }

    @Test
    public void transportControlsAndCommandsActOnThePlayback() throws Exception {
        listen(article("a1", "Harbour bridge reopens", 2), article("a2", "Fish market sees record week", 1));
        MediaControllerCompat.TransportControls controls = client.getTransportControls();

        // Pause stops the engine from speaking and play starts it again.
        controls.pause();
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertFalse(ShadowSpeakingTextToSpeech.last().isSpeaking());
        controls.play();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        assertTrue(ShadowSpeakingTextToSpeech.last().isSpeaking());

        // the second paragraph starts after the title and the first paragraph
        controls.seekTo(("Harbour bridge reopens".length() + paragraph(1).length()) * 60L);
        // The seek target above counts 60 ms per character: with a 22-character title, the title
        // alone spans 22 × 60 = 1320 ms, and adding the first paragraph's length reaches the start
        // of the second.
        ContentServerRule.await(() -> lastSpoken().equals(paragraph(2)));

        // Skipping forward and back moves between the two articles.
        controls.skipToNext();
        awaitTitle("Fish market sees record week");
        controls.skipToPrevious();
        awaitTitle("Harbour bridge reopens");
        // Back on the first article, the last utterance is its second paragraph, where the seek
        // left it.
        ContentServerRule.await(() -> lastSpoken().equals(paragraph(2)));
        // at the first article, previous reads it again from its title
        int spoken = ShadowSpeakingTextToSpeech.last().spoken.size();
        // Previous on the first article starts it over, adding its title and its two paragraphs:
        // three more utterances.
        controls.skipToPrevious();
        ContentServerRule.await(() -> ShadowSpeakingTextToSpeech.last().spoken.size() == spoken + 3);
        assertEquals("Harbour bridge reopens", ShadowSpeakingTextToSpeech.last().spoken.get(spoken));

        long duration = radio.service.player.getDuration();
        Bundle rate = new Bundle();
        rate.putInt("RATE", 200);
        client.sendCommand("COMMAND_SET_SPEECH_RATE", rate, null);
        // A rate of 200 halves the duration the player reports: 10000 ms would become 5000.
        ContentServerRule.await(() -> radio.service.player.getDuration() == duration / 2);

        client.sendCommand("COMMAND_RADIO_FORCE_STOP", null, null);
        // The force-stop command makes the service stop itself.
        ContentServerRule.await(() -> Shadows.shadowOf(radio.service).isStoppedBySelf());
    }

    @Test
    public void freeArticlesEndInAPurchaseRequestUnlessTheIssueIsPurchased() throws Exception {
        listen(article("a1", "One", 1), article("a2", "Two", 1), article("a3", "Three", 1), article("a4", "Four", 1), article("a5", "Five", 1));
        // The test keeps this list and watches its size grow, so the service adds ids to this same
        // list.
        List<String> listened = radio.service.issueSource.getListenedArticleIds();
        String[] titles = {"One", "Two", "Three"};
        for (int i = 0; i < titles.length; i++) {
            awaitTitle(titles[i]);
            // Six seconds of a single article is enough for it to count as heard.
            hearSeconds(6);
            int heard = i + 1;
            // heard past the threshold, and the service has seen where the reading got to
            ContentServerRule.await(() -> listened.size() == heard && radio.service.playedTime > 6000);
            client.getTransportControls().skipToNext();
        }
        // Each of the three articles was left partway, so the assert below counts three log lines
        // ending in a percentage from 1 to 99.
        awaitTitle("Four");
        // each article left after six seconds is reported as partly heard
        assertEquals(3, ShadowLog.getLogsForTag("Analytics").stream()
                .filter(log -> log.msg.matches("listened .* [1-9][0-9]? %")).count());
        hearSeconds(6);
        // The fourth article ends in a purchase request and a pause, and it is not added to the
        // heard list.
        ContentServerRule.await(() -> events.contains("EVENT_REQUEST_ISSUE_PURCHASE"));
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals(3, listened.size());

        // Once the service is told the issue is bought, further articles play without another
        // request.
        client.sendCommand("COMMAND_ISSUE_PURCHASED", null, null);
        client.getTransportControls().skipToNext();
        awaitTitle("Five");
        client.getTransportControls().play();
        hearSeconds(6);
        // The short sleep gives any late purchase request a chance to arrive before the count is
        // checked.
        Thread.sleep(100);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals(1, events.stream().filter("EVENT_REQUEST_ISSUE_PURCHASE"::equals).count());
    }

    @Test
    public void focusLossNoisyAudioAndCallsKeepItPaused() throws Exception {
        listen(article("a1", "Harbour bridge reopens", 2));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the service's last audio focus request, so the test can change focus
        // directly.
        AudioManager.OnAudioFocusChangeListener focus = Shadows.shadowOf(audio).getLastAudioFocusRequest().listener;

        // Losing focus for a moment pauses speech, and regaining it resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertFalse(ShadowSpeakingTextToSpeech.last().isSpeaking());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitState(PlaybackStateCompat.STATE_PLAYING);

        // The becoming-noisy broadcast pauses playback, as when audio output is unplugged.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitState(PlaybackStateCompat.STATE_PAUSED);

        // During a call, play is refused and the state stays paused.
        audio.setMode(AudioManager.MODE_IN_CALL);
        client.getTransportControls().play();
        ShadowLooper.idleMainLooper();
        // The sleep gives a wrongful resume a chance to show before the state is checked.
        Thread.sleep(100);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, client.getPlaybackState().getState());
        audio.setMode(AudioManager.MODE_NORMAL);
        // Back in normal mode, play works again.
        client.getTransportControls().play();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void aMissingSpeechLanguageIsAskedForAndEnglishCanBeForced() throws Exception {
        Article article = article("a1", "Le pont rouvre", 1);
        // French is not available to the engine, so playback cannot start in that language.
        article.language = "fr";
        client.sendCommand("COMMAND_INIT_RADIO_PROVIDER", App.instance.contextUtils.getArticleExtras(null, article), null);
        client.sendCommand("COMMAND_INIT_MEDIA_PLAYER_AND_PLAY", new Bundle(), null);
        ContentServerRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowSpeakingTextToSpeech.last().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The service asks the client to install the missing language and does not speak.
        ContentServerRule.await(() -> events.contains("EVENT_TTS_INSTALL_LANGUAGE"));
        assertFalse(ShadowSpeakingTextToSpeech.last().isSpeaking());

        Bundle english = new Bundle();
        // ARG_TTS_FORCE_ENGLISH makes the service read the French article in English.
        english.putBoolean("ARG_TTS_FORCE_ENGLISH", true);
        client.sendCommand("COMMAND_INIT_MEDIA_PLAYER_AND_PLAY", english, null);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals(Locale.ENGLISH, ShadowSpeakingTextToSpeech.last().getCurrentLanguage());
    }

    @Test
    public void anAudioEditionPlaysItsRecordingsAndABoundSeekBarFollowsAndSeeks() throws Exception {
        // the device decodes a recording: its length is the WAV's (8000 one-byte samples a second)
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The shadow player's data source holds a URL string; the test opens it and reads the
            // whole recording.
            try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                // The length comes from the byte count less the 44-byte WAV header, at 8 bytes per
                // millisecond: 8044 bytes give 1000 ms.
                return new ShadowMediaPlayer.MediaInfo((in.readAllBytes().length - 44) / 8, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // the reader has the issue open, so the library knows it has an audio edition
        new IssueRepository().openIssue(App.instance.getServiceManager().current, "1002",
                new SimpleDateFormat("yyyyMMdd", Locale.US).parse("20240106")).blockingGet();
        // the seek bar's animation moves only as the clock is moved
        ShadowChoreographer.setPaused(true);
        // A seek bar bound to the same controller follows the playback's progress.
        MediaSeekBar bar = new MediaSeekBar(context);
        bar.setMediaController(client);

        // Issue extras choose the issue's audio edition instead of a list of articles.
        client.sendCommand("COMMAND_INIT_RADIO_PROVIDER",
                App.instance.contextUtils.getIssueExtras("Northern Daily", "1002", "20240106", null, false), null);
        client.sendCommand("COMMAND_INIT_MEDIA_PLAYER_AND_PLAY", new Bundle(), null);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        awaitTitle("Northern lights seen over the hills");
        assertEquals("Northern Daily", client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // The duration in the metadata is the decoded length of the first recording.
        long duration = client.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        assertTrue(duration > 1000);
        // The bar's maximum takes the recording's length, and its progress animation has started.
        ContentServerRule.await(() -> bar.getMax() == duration && bar.progressAnimator != null);

        // the listener drags the bar halfway: the recording goes on from there
        bar.seekListener.onStartTrackingTouch(bar);
        bar.setProgress((int) duration / 2);
        // Releasing the bar seeks the player to the dragged position, half the duration.
        bar.seekListener.onStopTrackingTouch(bar);
        ContentServerRule.await(() -> radio.service.player.getCurrentPosition() >= duration / 2);

        // Next moves on to the edition's following recording, which plays in turn.
        client.getTransportControls().skipToNext();
        awaitTitle("Mill to hire fifty workers");
        awaitState(PlaybackStateCompat.STATE_PLAYING);
    }
}
