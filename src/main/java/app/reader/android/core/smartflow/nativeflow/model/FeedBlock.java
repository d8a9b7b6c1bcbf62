package app.reader.android.core.smartflow.nativeflow.model;

import org.json.JSONObject;

import app.modules.shared.core.reading.flow.items.FlowItem;

/**
 * A block of a feed that leads elsewhere: a section head (0 top news, 4 readers' choice,
 * 6 category, 7 collection "c_ID", 8 opinions) or a publication (3, id = its cid).
 */
public class FeedBlock extends FlowItem {
    public static final int TOP_NEWS = 0, PUBLICATION = 3, READERS_CHOICE = 4, CATEGORY = 6, COLLECTION = 7, OPINIONS = 8;
    /** The head a list shows above its items: not a block of the feed. */
    public static final int HEADER = -1;

    public final int type;
    public final String id;
    public final String title;

    public FeedBlock(int type, String id, String title) {
        this.type = type;
        this.id = id;
        this.title = title;
    }

    public static FeedBlock fromJson(JSONObject json) {
        return new FeedBlock(json.optInt("type"), json.optString("id"), json.optString("title"));
    }

    @Override
    public String getId() {
        return id;
    }
}
