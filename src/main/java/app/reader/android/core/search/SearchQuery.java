package app.reader.android.core.search;

import org.json.JSONObject;

/** A search: its text, and the parameters of a query that opens a profile or a bookmark. */
public class SearchQuery {
    private final String text;
    public final JSONObject params;

    public SearchQuery(String text) {
        this(text, new JSONObject());
    }

    public SearchQuery(String text, JSONObject params) {
        this.text = text;
        this.params = params;
    }

    public String getText() {
        return text;
    }
}
