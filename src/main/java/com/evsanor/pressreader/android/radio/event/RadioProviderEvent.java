package com.evsanor.pressreader.android.radio.event;

import com.evsanor.pressreader.android.radio.provider.RadioProvider;

/** Posted on the event bus when the radio has a new provider (what it plays). */
public class RadioProviderEvent {
    public final RadioProvider provider;

    public RadioProviderEvent(RadioProvider provider) {
        this.provider = provider;
    }
}
