/*
 * Holds one entry of the view's history: an optional article, a query string and a JSON data
 * object. The create factory builds a profile entry whose data carries the profile's id and name.
 */
package app.reader.client.core.search;

import com.evsanor.pressreader.android.reader.model.article.Article;

import org.json.JSONObject;

/** An entry of the HTML view's history: a search, a profile or an article it opened. */
public class HistoryEntry {
    public Article article;
    private String query;
    private JSONObject data = new JSONObject();

    public static HistoryEntry create(String profileId, String profileName) {
        HistoryEntry entry = new HistoryEntry();
        entry.data = new JSONObject();
        try {
            // putOpt skips the name when it is null, so the data then holds only the profile id.
            entry.data.put("profileId", profileId).putOpt("profileName", profileName);
        } catch (org.json.JSONException e) {
            // The checked JSON error is rethrown unchecked, so callers of create need no catch.
            throw new IllegalArgumentException(e);
        }
        return entry;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
