package com.evsanor.pressreader.android.core.analytics.timing.events;

import java.util.ArrayList;
import java.util.List;

/** What was listened to: an item per source (an issue, an article, a list), with how much of it was heard. */
public class ListeningEvent {
    public final List<Item> items = new ArrayList<>();

    public Item addItem(String id, float time, float progress, float rate, boolean completed, String language, String title, String sourceType) {
        Item item = new Item(id, time, progress, rate, completed, language, title, sourceType);
        items.add(item);
        return item;
    }

    public static class Item {
        public final String id;
        public float time;
        /** The part heard, from 0 to 1. */
        public float progress;
        public float rate;
        public boolean completed;
        public final String language;
        public final String title;
        public final String sourceType;

        Item(String id, float time, float progress, float rate, boolean completed, String language, String title, String sourceType) {
            this.id = id;
            this.time = time;
            this.progress = progress;
            this.rate = rate;
            this.completed = completed;
            this.language = language;
            this.title = title;
            this.sourceType = sourceType;
        }
    }
}
