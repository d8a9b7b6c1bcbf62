/*
 * Drives the reader's listen actions end to end under Robolectric. Each test starts the radio
 * service through SessionRelay, opens a ReaderActivity and triggers a listen. connected then waits
 * for the reader's media controller, registers it with the relay, fires the speech engine's init
 * by hand and waits for STATE_PLAYING; only then are published titles and spoken texts checked.
 * nextRadio hands over to a fresh service in a fixed order: it waits until the old service has
 * stopped itself and lost its bindings, creates the new relay (which rebinds the component), and
 * then destroys the old service. Every reader built here is kept so the @After step can pause it.
 */
package com.evsanor.pressreader.android.radio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;
import com.evsanor.pressreader.android.reader.model.article.Article;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.modules.shared.core.Ids;
import app.modules.shared.core.reading.flow.callbacks.ListenClickListener;
import app.shared.common.base.reading.flow.blocks.ArticleBlock;

/** The reader's listen actions start the radio, which plays what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakingTextToSpeech.class)
public class ReaderRadioTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every reader this test builds, in build order; read appends, and the second test removes the
     * closed one so that index 0 then names the newer reader.
     */
    private final List<ActivityController<ReaderActivity>> readers = new ArrayList<>();

    /** A reader left resumed would go on taking the app's radio requests in the tests after this one. */
    @After
    public void pauseReaders() {
        readers.forEach(ActivityController::pause);
    }

    private ReaderActivity read(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the returned
        // reader is resumed and takes clicks.
        readers.add(Robolectric.buildActivity(ReaderActivity.class, intent).setup());
        // The controller just added is the last in the list.
        return readers.get(readers.size() - 1).get();
    }

    private static String title(MediaControllerCompat controller) {
        MediaMetadataCompat metadata = controller.getMetadata();
        // Null until the session has published metadata, so await predicates compare with equals
        // on the expected literal and need no null check.
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    /** Waits for the reader's radio connection, has the session publish to it, and lets the speech engine come up. */
    private MediaControllerCompat connected(ReaderActivity reader, SessionRelay radio) throws InterruptedException {
        // The reader's controller only appears once its media browser has connected, which happens
        // asynchronously.
        ContentServerRule.await(() -> reader.radio.controller != null);
        MediaControllerCompat controller = reader.radio.controller;
        // Registered before init, so the metadata the session publishes once speech starts is
        // relayed to this controller.
        radio.add(controller);
        // init is fired by hand below, so the engine's init listener and the service's player must
        // exist first.
        ContentServerRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && ShadowSpeakingTextToSpeech.last().getOnInitListener() != null && radio.service.player != null);
        ShadowSpeakingTextToSpeech.last().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Returns only once the session reports STATE_PLAYING, so callers may assume playback has
        // begun.
        ContentServerRule.await(() -> controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        return controller;
    }

    /** Opens an issue of the publication 1001 in a reader and waits for its text view. */
    private FlowBlockListView readIssue(String date) throws InterruptedException {
        ReaderActivity reader = read(new Intent(context, ReaderActivity.class).putExtra("issue_cid", "1001").putExtra("issue_date", date));
        // The flow's shown screen is its last child; waiting until it is a FlowBlockListView with
        // items means the issue's blocks have loaded.
        ContentServerRule.await(() -> reader.smartFlow.getChildCount() > 0
                && reader.smartFlow.getChildAt(reader.smartFlow.getChildCount() - 1) instanceof FlowBlockListView
                && ((FlowBlockListView) reader.smartFlow.getChildAt(reader.smartFlow.getChildCount() - 1)).adapter.getItemCount() > 0);
        return (FlowBlockListView) reader.smartFlow.getChildAt(reader.smartFlow.getChildCount() - 1);
    }

    /** As Android does, the service answers binds until it is stopped and unbound, and only then is it destroyed. */
    private SessionRelay nextRadio(SessionRelay radio) throws InterruptedException {
        // Both conditions must hold before the old service is let go; destroying it while a reader
        // is still bound would cut that reader off.
        ContentServerRule.await(() -> Shadows.shadowOf(radio.service).isStoppedBySelf()
                && Shadows.shadowOf(context).getBoundServiceConnections().isEmpty());
        // The new relay rebinds the service component before the old one is destroyed, so any bind
        // made after the old session ends reaches the new service.
        SessionRelay next = SessionRelay.startRadio();
        radio.service.onDestroy();
        // Runs what onDestroy left on the main looper, including any session callbacks the relay
        // posted.
        ShadowLooper.idleMainLooper();
        return next;
    }

    @Test
    public void listenActionsPlayTheIssueOrTheListAndAPurchaseRequestOpensThePlans() throws Exception {
        // Registers English as a language Robolectric's engine offers, before the service can ask
        // for it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SessionRelay radio = SessionRelay.startRadio();
        FlowBlockListView issue = readIssue("20240106");
        // read stored this reader as the list's first entry.
        ReaderActivity reader = readers.get(0).get();

        // the listen button of the issue's text view: the issue is read aloud from its first article
        issue.findViewById(Ids.tools_listen).performClick();
        MediaControllerCompat controller = connected(reader, radio);
        ContentServerRule.await(() -> "Harbour bridge reopens after repairs".equals(title(controller)));
        // The shadow records each text passed to speak, so entry 0 is the first thing the radio
        // said.
        assertEquals("Harbour bridge reopens after repairs", ShadowSpeakingTextToSpeech.last().spoken.get(0));

        // past the free articles the radio asks for a purchase: the plans open
        radio.service.mediaSession.sendSessionEvent("EVENT_REQUEST_ISSUE_PURCHASE", null);
        // peekNextStartedActivity leaves the intent queued, so the predicate can be polled until
        // the plans screen is started.
        ContentServerRule.await(() -> {
            Intent started = Shadows.shadowOf(reader).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(SubscriptionPlansActivity.class.getName());
        });

        // the listen item of the list's menu: the running radio stops, and the list plays on the next service
        new ListenClickListener(issue).onClick(null, null, 0);
        // connected gets the next service's relay, so the controller is registered there and the
        // new engine and player are awaited.
        MediaControllerCompat listController = connected(reader, nextRadio(radio));
        ContentServerRule.await(() -> "Harbour bridge reopens after repairs".equals(title(listController)));
        // Skipping moves to the list's second article, whose title the new session then publishes.
        listController.getTransportControls().skipToNext();
        ContentServerRule.await(() -> "Fish market sees record week".equals(title(listController)));
        // Drains the main looper so no posted callback runs into the next test.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aListenInANewReaderStopsTheRadioThatAClosedReaderLeftPlaying() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SessionRelay radio = SessionRelay.startRadio();
        readIssue("20240106").findViewById(Ids.tools_listen).performClick();
        MediaControllerCompat controller = connected(readers.get(0).get(), radio);
        ContentServerRule.await(() -> "Harbour bridge reopens after repairs".equals(title(controller)));
        // Closing the first reader also removes it from the list, so index 0 below is the reader
        // built next.
        readers.remove(0).pause().stop().destroy();
        // Closing the reader leaves the radio running: the service has not stopped itself.
        assertFalse(Shadows.shadowOf(radio.service).isStoppedBySelf());

        // A second issue date, so the expected title differs from the first issue's.
        readIssue("20240105").findViewById(Ids.tools_listen).performClick();
        ReaderActivity reader = readers.get(0).get();
        ContentServerRule.await(() -> reader.radio.controller != null);
        // The new reader's controller is added to the old relay too, since the old session is
        // still running when this reader connects.
        radio.add(reader.radio.controller);
        // nextRadio returns only after the old service has stopped itself with no bound clients,
        // which is what the new reader's listen must bring about.
        MediaControllerCompat next = connected(reader, nextRadio(radio));
        ContentServerRule.await(() -> "Storm warning for the coast".equals(title(next)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theHomeFeedsListenReadsEachArticleOnce() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SessionRelay radio = SessionRelay.startRadio();
        ReaderActivity reader = read(new Intent(context, ReaderActivity.class));
        // Without extras the reader opens on the home feed, the flow's first child.
        ContentServerRule.await(() -> reader.smartFlow.getChildCount() > 0 && ((HomeFeedView) reader.smartFlow.getChildAt(0)).adapter.getItemCount() > 0);
        HomeFeedView home = (HomeFeedView) reader.smartFlow.getChildAt(0);
        List<String> listed = new ArrayList<>();
        // Collects, in feed order, the ids of every listenable article over all article blocks,
        // duplicates included.
        home.adapter.source.items.stream().filter(ArticleBlock.class::isInstance).map(item -> ((ArticleBlock) item).article)
                .filter(Article::isListenable).forEach(article -> listed.add(article.getId()));

        new ListenClickListener(home).onClick(null, null, 0);
        connected(reader, radio);
        List<String> read = new ArrayList<>();
        // The service's issue source holds the articles it will read, in play order.
        radio.service.issueSource.articles.forEach(article -> read.add(article.id));
        // some articles stand in several of the feed's sections
        assertTrue(read.size() < listed.size());
        // A LinkedHashSet keeps first occurrences in order: listed [a, b, a, c] becomes [a, b, c],
        // which must equal what is read.
        assertEquals(new ArrayList<>(new LinkedHashSet<>(listed)), read);
        ShadowLooper.idleMainLooper();
    }
}
