package com.evsanor.pressreader.android.core;

/** The app's current state in time. */
public final class Clock {

    /** The current time, in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
