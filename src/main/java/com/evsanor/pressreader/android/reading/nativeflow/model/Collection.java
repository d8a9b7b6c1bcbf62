package com.evsanor.pressreader.android.reading.nativeflow.model;

/** A folder of the user's bookmarks. */
public class Collection {
    public String id;
    public String name;
    /** 1: a folder of the bookmarks. */
    public int type;
}
