package com.evsanor.pressreader.android.radio.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.accounts.payment.SubscriptionPlansActivity;
import com.evsanor.pressreader.android.reading.ReaderActivity;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import app.modules.shared.core.Ids;
import app.modules.shared.core.reading.flow.callbacks.ListenClickListener;

/** The reader's listen actions start the radio, which plays what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakingTextToSpeech.class)
public class ReaderRadioTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    private static String title(MediaControllerCompat controller) {
        MediaMetadataCompat metadata = controller.getMetadata();
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    /** Waits for the reader's radio connection, has the session publish to it, and lets the speech engine come up. */
    private MediaControllerCompat connected(ReaderActivity reader, SessionRelay radio) throws InterruptedException {
        ContentServerRule.await(() -> reader.radio.controller != null);
        MediaControllerCompat controller = reader.radio.controller;
        radio.add(controller);
        ContentServerRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && ShadowSpeakingTextToSpeech.last().getOnInitListener() != null && radio.service.player != null);
        ShadowSpeakingTextToSpeech.last().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ContentServerRule.await(() -> controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        return controller;
    }

    @Test
    public void listenActionsPlayTheIssueOrTheListAndAPurchaseRequestOpensThePlans() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SessionRelay radio = SessionRelay.startRadio();
        Intent intent = new Intent(context, ReaderActivity.class).putExtra("issue_cid", "1001").putExtra("issue_date", "20240106");
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        ContentServerRule.await(() -> reader.smartFlow.getChildCount() > 0
                && reader.smartFlow.getChildAt(reader.smartFlow.getChildCount() - 1) instanceof FlowBlockListView
                && ((FlowBlockListView) reader.smartFlow.getChildAt(reader.smartFlow.getChildCount() - 1)).adapter.getItemCount() > 0);
        FlowBlockListView issue = (FlowBlockListView) reader.smartFlow.getChildAt(reader.smartFlow.getChildCount() - 1);

        // the listen button of the issue's text view: the issue is read aloud from its first article
        issue.findViewById(Ids.tools_listen).performClick();
        MediaControllerCompat controller = connected(reader, radio);
        ContentServerRule.await(() -> "Harbour bridge reopens after repairs".equals(title(controller)));
        assertEquals("Harbour bridge reopens after repairs", ShadowSpeakingTextToSpeech.last().spoken.get(0));

        // past the free articles the radio asks for a purchase: the plans open
        radio.service.mediaSession.sendSessionEvent("EVENT_REQUEST_ISSUE_PURCHASE", null);
        ContentServerRule.await(() -> {
            Intent started = Shadows.shadowOf(reader).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(SubscriptionPlansActivity.class.getName());
        });

        // the listen item of the list's menu: the running radio stops, a new one reads the list
        SessionRelay next = SessionRelay.startRadio();
        new ListenClickListener(issue).onClick(null, null, 0);
        ContentServerRule.await(() -> Shadows.shadowOf(radio.service).isStoppedBySelf());
        MediaControllerCompat listController = connected(reader, next);
        ContentServerRule.await(() -> "Harbour bridge reopens after repairs".equals(title(listController)));
        listController.getTransportControls().skipToNext();
        ContentServerRule.await(() -> "Fish market sees record week".equals(title(listController)));
        ShadowLooper.idleMainLooper();
    }
}
