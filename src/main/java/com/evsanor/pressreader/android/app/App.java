package com.evsanor.pressreader.android.app;

import android.app.Application;
import android.content.Context;

import com.evsanor.pressreader.android.accounts.payment.Billing;

import app.client.mobile.common.core.analytics.AnalyticsTracker;

/** The application and its services hub. */
public class App extends Application {

    public static App instance;

    public Context context;
    public AnalyticsTracker analytics = new AnalyticsTracker();
    public Billing billing = new Billing();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
    }
}
