/*
 * Holds the process-wide services, reached through the static instance that onCreate sets.
 * onCreate fills the instance and context, then builds app state, data storage and the service
 * locator, starts the thumbnail loader and schedules the sync job when sync is enabled. Most
 * services are built on first request in synchronized getters and kept from then on. Sync, speech
 * and tooltip settings and dialogs are built new on every call, over the one shared Settings.
 */
package com.evsanor.pressreader.android.app;

import android.app.Application;
import android.content.Context;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.accounts.payment.Billing;
import com.evsanor.pressreader.android.autodelivery.SyncManager;
import com.evsanor.pressreader.android.autodelivery.SyncSettings;
import com.evsanor.pressreader.android.core.ServiceManager;
import com.evsanor.pressreader.android.core.catalog.IssueStore;
import com.evsanor.pressreader.android.locator.ServiceLocator;

import app.client.mobile.common.core.analytics.AnalyticsTracker;
import app.core.common.base.tooltip.TooltipManager;
import app.core.common.base.util.AppState;
import app.core.shared.common.util.device.DeviceUtils;
import app.modules.shared.core.services.analytics.reads.ReadingHistory;
import app.reader.android.core.data.library.Library;
import app.shared.client.android.core.DataStorageHelper;
import common.app.core.base.data.catalog.storage.ThumbnailStore;
import common.app.core.base.data.thumbnails.ThumbnailLoader;

/**
 * The application and its services hub.
 */
public class App extends Application {

    /**
     * Null until onCreate runs; initialize checks it to know whether setup has happened.
     */
    public static App instance;

    public Context context;
    public AnalyticsTracker analytics = new AnalyticsTracker();
    public Billing billing = new Billing();
    /** The app's navigation: opens its screens. */
    public ContextUtils contextUtils = new ContextUtils();

    private Settings settings;
    private ServiceManager serviceManager;
    private ReadingHistory readingHistory;
    private ThumbnailStore thumbnailStore;
    private Library library;
    private IssueStore issueStore;
    /**
     * Built with the App rather than on request, so its getter needs no lock.
     */
    private final SyncManager syncManager = new SyncManager();
    private AppState appState;

    @Override
    public void onCreate() {
        super.onCreate();
        // These two must come first: getSyncSettings below goes through getSettings, which builds
        // Settings from context.
        instance = this;
        context = this;
        appState = new AppState();
        DataStorageHelper.init(this);
        ServiceLocator.instance = new ServiceLocator(this);
        // Library tiles ask for their thumbnails on the event bus; the loader answers them.
        ThumbnailLoader.getInstance();
        if (getSyncSettings().isEnabled()) {
            DeviceUtils.scheduleSyncJob(this);
        }
    }

    /** Sets the app up for a part that the system may start before it (a service). */
    public static void initialize(Context context) {
        // Runs onCreate directly on the application object; once instance is set, later calls do
        // nothing.
        if (instance == null) {
            ((App) context.getApplicationContext()).onCreate();
        }
    }

    public AppState getAppState() {
        return appState;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    /**
     * A new SyncSettings on each call; only the Settings beneath it is shared.
     */
    public SyncSettings getSyncSettings() {
        return new SyncSettings(getSettings().preferences);
    }

    /**
     * Built once and kept; synchronized so that threads asking at the same time all get the same
     * Settings.
     */
    public synchronized Settings getSettings() {
        if (settings == null) {
            settings = new Settings(context);
        }
        return settings;
    }

    public synchronized ServiceManager getServiceManager() {
        if (serviceManager == null) {
            serviceManager = new ServiceManager();
        }
        return serviceManager;
    }

    /**
     * Shares the one Settings' preferences, so asking for it also builds Settings if needed.
     */
    public synchronized ReadingHistory readingHistory() {
        if (readingHistory == null) {
            readingHistory = new ReadingHistory(getSettings().preferences);
        }
        return readingHistory;
    }

    public SpeechSettings speechSettings() {
        return new SpeechSettings(getSettings().preferences);
    }

    public TooltipManager getTooltipManager() {
        return new TooltipManager(getSettings().preferences);
    }

    public Dialogs dialogs() {
        return new Dialogs();
    }

    public synchronized ThumbnailStore getThumbnailStore() {
        if (thumbnailStore == null) {
            thumbnailStore = new ThumbnailStore(context);
        }
        return thumbnailStore;
    }

    public synchronized IssueStore getIssueStore() {
        if (issueStore == null) {
            issueStore = new IssueStore();
        }
        return issueStore;
    }

    public synchronized Library getLibrary() {
        if (library == null) {
            library = new Library();
        }
        return library;
    }
}
