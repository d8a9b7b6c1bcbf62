package app.modules.shared.core.reading.flow.items;

/** One thing a flow lists: an article, a page, a section, an opinion, a profile. */
public abstract class FlowItem {

    /** The id of what the item shows, or null. */
    public abstract String getId();
}
