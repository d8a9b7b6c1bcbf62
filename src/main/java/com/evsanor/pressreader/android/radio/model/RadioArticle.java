package com.evsanor.pressreader.android.radio.model;

import android.graphics.Bitmap;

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
    /** Where its artwork comes from, and the artwork once loaded. */
    public String imageUrl;
    public Bitmap image;
}
