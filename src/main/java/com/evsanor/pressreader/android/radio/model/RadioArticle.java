package com.evsanor.pressreader.android.radio.model;

import android.graphics.Bitmap;

import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModel;

/** A track of the radio: an article, with its recording's address when it has one, else its text to speak. */
public class RadioArticle {
    public String id;
    /** The recording, or null for text read aloud. */
    public String uri;
    public String title;
    public String artist;
    public String album;
    public String text;
    public String language;
    /** Its artwork (its issue's cover), and the artwork once loaded. */
    public ThumbnailModel cover;
    public Bitmap image;
}
