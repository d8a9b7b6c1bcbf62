package app.reader.android.core.smartflow.nativeflow.model;

import java.util.List;

/** A section head with a menu of the section's topics. */
public class FeedSectionBlock extends FeedBlock {
    public final List<String> topics;

    public FeedSectionBlock(int type, String id, String title, List<String> topics) {
        super(type, id, title);
        this.topics = topics;
    }
}
