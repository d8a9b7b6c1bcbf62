package com.evsanor.pressreader.android.core;

import com.evsanor.pressreader.android.app.App;

/** The app's current state in time: the service in use now. */
public final class Clock {

    public static Service getCurrentService() {
        return App.instance.getServiceManager().current;
    }
}
