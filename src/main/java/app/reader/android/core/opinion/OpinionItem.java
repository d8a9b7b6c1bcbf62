package app.reader.android.core.opinion;

import org.json.JSONObject;

/** A reader's opinion, as the server describes it. */
public class OpinionItem {
    public final String id;
    public final String userId;
    public final String userName;
    public final String articleId;
    public final String text;
    /** The server's description, as it came. */
    public final JSONObject json;

    public OpinionItem(JSONObject json) {
        this.json = json;
        id = json.optString("id");
        userId = json.optString("userId");
        userName = json.optString("userName");
        articleId = json.optString("articleId", null);
        text = json.optString("text");
    }
}
