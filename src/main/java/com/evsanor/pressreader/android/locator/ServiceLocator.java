package com.evsanor.pressreader.android.locator;

import android.content.Context;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.ServiceManager;

import app.client.mobile.common.core.analytics.AnalyticsTracker;
import app.reader.android.core.data.IssueRepository;
import app.reader.android.core.data.utils.UserSettings;
import app.reader.android.core.locator.AppComponent;

/**
 * Finds the app's services; made by the App when it starts.
 */
public class ServiceLocator {
    public static ServiceLocator instance;

    public final Context context;
    public final Object component = new AppComponent();
    public final UserSettings userSettings;
    public final AnalyticsTracker analytics;
    /** Opens the app's pages. */
    public final ContextUtils pageController;
    private final Config config = new Config();
    private final IssueRepository issueRepository = new IssueRepository();

    public ServiceLocator(App app) {
        context = app.context;
        userSettings = new UserSettings(app.getSettings().preferences);
        analytics = app.analytics;
        pageController = app.contextUtils;
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    public ServiceManager getServiceManager() {
        return App.instance.getServiceManager();
    }

    public Config getConfig() {
        return config;
    }

    public IssueRepository getIssueRepository() {
        return issueRepository;
    }
}
