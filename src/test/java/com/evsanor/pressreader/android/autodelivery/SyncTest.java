/*
 * Robolectric tests that drive sync through the app's own entry points against the server that
 * ContentServerRule starts, with u1 signed in before each test. The outcome is judged by the
 * sorted issue ids in the library catalog. One test covers a content-available push, its
 * notification, the notification's removal by MainActivity and no redelivery of a deleted issue.
 * The others cover which push flags start a sync, and the scheduled job with sync on and off.
 */
package com.evsanor.pressreader.android.autodelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.MainActivity;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.catalog.LibraryCatalog;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.view.model.UserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.shared.common.util.device.DeviceUtils;
import app.reader.client.base.data.model.NewspaperIssue;

/**
 * Sync as Android runs it: a push message to DQSyncIntentService, and DQSyncJobService's scheduled
 * job; the stand-in's user u1 has Harbour Gazette and City Weekly on auto-delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The two issue ids, in sorted order, that a full sync for u1 leaves in the library.
     */
    private static final List<String> DELIVERED = Arrays.asList("1001-20240106", "2001-20240101");

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Before
    public void signIn() {
        // The user is set on the current service before each test.
        App.instance.getServiceManager().current.setUser(new UserInfo("u1"));
    }

    @Test
    public void pushWithContentAvailableSyncsTheAutoDeliveryTitlesIntoTheLibraryAndTellsTheUser() throws Exception {
        push(extras("content-available", "1"));
        // Waiting only on the count could pass before downloads finish, so each issue must also be
        // download-ready.
        ContentServerRule.await(() -> library().size() == 2 && catalog().getItems().stream().allMatch(NewspaperIssue::isDownloadReady));
        assertEquals(DELIVERED, library());
        assertEquals("Harbour Gazette", catalog().find("1001-20240106").name);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sync posts its notification under SyncManager.NOTIFICATION_ID.
        ContentServerRule.await(() -> shadowOf(notifications).getNotification(SyncManager.NOTIFICATION_ID) != null);
        // My Library, shown, takes the notification away.
        ActivityController<MainActivity> library = Robolectric.buildActivity(MainActivity.class).setup();
        // By the end of setup() MainActivity has resumed, and the notification is already gone.
        assertNull(shadowOf(notifications).getNotification(SyncManager.NOTIFICATION_ID));
        // The activity is taken down before the second push.
        library.pause().stop().destroy();

        // An issue the user deleted is not delivered again.
        catalog().delete(Arrays.asList(catalog().find("2001-20240101")));
        push(extras("content-available", "1"));
        // A fixed wait, since success here means the deleted issue does not come back.
        waitForSync();
        assertEquals(Arrays.asList("1001-20240106"), library());
    }

    @Test
    public void pushFlagsDecideWhetherItSyncs() throws Exception {
        // Without content-available or do-get-messages-only at 1 nothing syncs; content-available wins.
        push(new Bundle());
        // Each of these four pushes should start nothing: an empty bundle, content-available "0",
        // content-available "0" with do-get-messages-only "1", and do-get-messages-only "0" inside
        // "aps".
        push(extras("content-available", "0"));
        Bundle both = extras("content-available", "0");
        both.putString("do-get-messages-only", "1");
        push(both);
        Bundle nested = new Bundle();
        nested.putBundle("aps", extras("do-get-messages-only", "0"));
        push(nested);
        // One wait after all four pushes suffices, because any sync they started would fill the
        // library.
        waitForSync();
        assertEquals(new ArrayList<>(), library());

        // The flag may come inside "aps", and as a number.
        nested = new Bundle();
        Bundle aps = new Bundle();
        // The flag is an int here rather than the string "1".
        aps.putInt("content-available", 1);
        nested.putBundle("aps", aps);
        push(nested);
        ContentServerRule.await(() -> library().size() == 2);
        // The first sync ends (records what it delivered) before the library is emptied again.
        ContentServerRule.await(() -> !App.instance.getSyncManager().running.get());

        catalog().delete(catalog().getItems());
        App.instance.getSyncSettings().setEnabled(true);
        // Removing the delivered record is what lets the same two issues be delivered again after
        // they were deleted.
        App.instance.getSettings().preferences.edit().remove("sync_delivered").commit();
        // do-get-messages-only "1" on its own, with no content-available, also starts a sync.
        push(extras("do-get-messages-only", "1"));
        ContentServerRule.await(() -> library().size() == 2);
    }

    @Test
    public void theJobSyncsWhileSyncIsOnAndCancelsItselfWhenOff() throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The app schedules the job when it starts, sync being on by default.
        assertEquals(DeviceUtils.SYNC_JOB_ID, scheduler.getAllPendingJobs().get(0).getId());

        // The service is built and started by hand with null job parameters.
        DQSyncJobService service = Robolectric.buildService(DQSyncJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        // onStartJob returns true, yet the shadow already reports the job as finished.
        assertTrue(shadowOf(service).getIsJobFinished());
        ContentServerRule.await(() -> library().size() == 2);
        // With sync on, the job stays scheduled after it runs.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        catalog().delete(catalog().getItems());
        App.instance.getSettings().preferences.edit().remove("sync_delivered").commit();
        App.instance.getSyncSettings().setEnabled(false);
        service = Robolectric.buildService(DQSyncJobService.class).create().get();
        service.onStartJob(null);
        // With sync off, starting the job cancels the pending one.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        waitForSync();
        // Nothing is delivered either, even though the delivered record was cleared.
        assertEquals(new ArrayList<>(), library());
    }

    // ---- helpers ----

    private static LibraryCatalog catalog() {
        return ServiceLocator.getInstance().myLibraryCatalog;
    }

    private static List<String> library() {
        List<String> ids = new ArrayList<>();
        for (NewspaperIssue issue : catalog().getItems()) {
            ids.add(issue.issueId);
        }
        // Sorting by natural order makes comparisons independent of the catalog's order.
        ids.sort(null);
        return ids;
    }

    private static Bundle extras(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** Delivers a push message's bundle to the service as the system does. */
    private static void push(Bundle bundle) {
        // The intent service is created, then gets the push through startCommand with flags 0 and
        // start id 1.
        Robolectric.buildIntentService(DQSyncIntentService.class, new Intent().putExtras(bundle)).create().startCommand(0, 1);
    }

    /** Gives a sync that may have started the time to run (the stand-in answers in milliseconds). */
    private static void waitForSync() throws InterruptedException {
        // Half a second followed by one looper pass. Checks made after it only prove that nothing
        // arrived in that time.
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
