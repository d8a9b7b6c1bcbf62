package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.reading.ReaderActivity;

/** The activities that other parts of the app start by role. */
public final class ActivityRegistry {
    /** Shows an issue, an article or a feed in the native smart flow. */
    public static Class<?> readerActivity = ReaderActivity.class;
}
