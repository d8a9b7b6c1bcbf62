package app.modules.shared.core.reading.flow.states;

import app.modules.shared.core.services.events.FeedChangedEvent;

/** The home feed's state: which feed, the one it changed to, and where the user is in it. */
public class TopNewsState extends FlowState {
    public final String feedId;
    public FeedChangedEvent.Feed feed;
    public String firstVisibleId;
    /** The article to scroll back to when the next load ends. */
    public String restoreId;

    public TopNewsState(String feedId) {
        this.feedId = feedId;
    }

    /** The feed to load: the changed one if any, else the one asked for (null: the default). */
    public String getFeedId() {
        return feed != null ? feed.id : feedId;
    }
}
