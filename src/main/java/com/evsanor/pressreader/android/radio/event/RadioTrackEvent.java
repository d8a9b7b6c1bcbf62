package com.evsanor.pressreader.android.radio.event;

import com.evsanor.pressreader.android.radio.model.RadioArticle;

/** The radio's provider asks for a track: the article at the index, or (index -1) the current one again from its start. */
public class RadioTrackEvent {
    public final int index;
    public final RadioArticle article;

    public RadioTrackEvent(int index, RadioArticle article) {
        this.index = index;
        this.article = article;
    }
}
