package com.evsanor.pressreader.android.locator;

/** The app's configuration of its features. */
public class Config {
    public final Reading reading = new Reading();
    public final ArticleConfig article = new ArticleConfig();

    public static class Reading {
        /** Set when issues may not be opened without a subscription. */
        public boolean locked;
    }

    public static class ArticleConfig {
        /** Set when an article opens on a screen of its own instead of inside the flow. */
        public boolean detailsScreenEnabled;
    }
}
