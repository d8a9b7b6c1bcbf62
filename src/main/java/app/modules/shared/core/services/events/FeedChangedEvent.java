package app.modules.shared.core.services.events;

/** The home feed's feed was changed. */
public class FeedChangedEvent {
    public final Feed feed;

    public FeedChangedEvent(Feed feed) {
        this.feed = feed;
    }

    public static class Feed {
        public final String id;
        /** Set when it differs from the feed shown. */
        public final boolean changed;

        public Feed(String id, boolean changed) {
            this.id = id;
            this.changed = changed;
        }
    }
}
