package com.evsanor.pressreader.android.radio.model;

import java.util.List;

/** The provider's tracks became known (or changed): the radio plays its current one. */
public class RadioContentUpdate {
    public final List<RadioArticle> articles;

    public RadioContentUpdate(List<RadioArticle> articles) {
        this.articles = articles;
    }
}
