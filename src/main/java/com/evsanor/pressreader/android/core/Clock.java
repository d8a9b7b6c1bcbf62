package com.evsanor.pressreader.android.core;

import com.evsanor.pressreader.android.app.App;

/** The app's current state in time: the time now and the service in use now. */
public final class Clock {

    /** The current time, in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static Service getCurrentService() {
        return App.instance.getServiceManager().current;
    }
}
