package com.evsanor.pressreader.android.radio.model;

/** Where the radio starts in an issue: at the article, else at the first article of the page (from 1; 0 for the first page). */
public class RadioStartPosition {
    public final String articleId;
    public final int page;

    public RadioStartPosition(String articleId, int page) {
        this.articleId = articleId;
        this.page = page;
    }
}
