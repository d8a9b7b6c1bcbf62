package com.evsanor.pressreader.android.locator;

/** The app's configuration of its features. */
public class Config {
    public final Reading reading = new Reading();
    public final ArticleConfig article = new ArticleConfig();
    public final Search search = new Search();

    public static class Reading {
        /**
         * Set when issues may not be opened without a subscription. Billing (a stand-in here)
         * sells none, so reading stays locked.
         */
        public boolean locked = true;
    }

    public static class Search {
        /** Set when the app offers its article search (My Library's search box on tablets). */
        public boolean enabled = true;
    }

    public static class ArticleConfig {
        /** Set when an article opens on a screen of its own instead of inside the flow. */
        public boolean detailsScreenEnabled;
    }
}
