package app.reader.android.core.smartflow.model;

/** The reading flow's screens. */
public final class Flow {

    /**
     * What a flow screen shows. The order counts: FlowBlockListView names its screen source by
     * the ordinal (0 Articles, 1 Search, 2 Topnews, 3 Bookmarks) and clears the list's padding at
     * 5 and 6.
     */
    public enum Mode {
        SmartFlow,
        Search,
        TopNews,
        Bookmarks,
        Similar,
        Profile,
        Opinion,
        Category,
        Monitors
    }
}
