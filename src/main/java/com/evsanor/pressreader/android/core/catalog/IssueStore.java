/*
 * Fetches the store's lists from the content server. request turns the filter into a query, sends
 * a GET and parses the reply as a JSON array. loadIssues makes each element an IssueItem with its
 * rate on the io scheduler, while loadSections returns the raw array on the caller's thread.
 */
package com.evsanor.pressreader.android.core.catalog;

import android.net.Uri;
import android.text.TextUtils;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.JsonRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.base.common.data.issue.IssueItem;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The store's issues, as the content server lists them for a filter: the latest issue of each
 * title the filter takes, and the categories those titles fall in.
 */
public class IssueStore {

    /** The issues for the filter, loaded off the main thread. */
    public Single<List<IssueItem>> loadIssues(NewspaperFilter filter) {
        // Nothing runs until subscription, and any IOException or JSONException becomes the
        // Single's error.
        return Single.fromCallable(() -> {
            JSONArray answer = request("issues", filter);
            List<IssueItem> items = new ArrayList<>();
            for (int i = 0; i < answer.length(); i++) {
                JSONObject o = answer.getJSONObject(i);
                IssueItem item = IssueItem.fromJson(o);
                // Each element must carry rate. One element without it fails the whole list, not
                // just that issue.
                item.rate = o.getInt("rate");
                items.add(item);
            }
            return items;
        }).subscribeOn(Schedulers.io());
    }

    /** The categories of the filter's titles: key, title and count of each. Blocks. */
    public JSONArray loadSections(NewspaperFilter filter) throws IOException, JSONException {
        // No scheduler is applied here, so the caller has to be off the main thread, where Android
        // refuses network access.
        return request("sections", filter);
    }

    private static JSONArray request(String name, NewspaperFilter filter) throws IOException, JSONException {
        // mode and order are sent as lower-case enum names, so Mode.Recently goes as
        // mode=recently. Locale.US keeps the lowering independent of the device language.
        Uri.Builder uri = Uri.parse(App.instance.getSettings().getServerUrl() + name).buildUpon()
                .appendQueryParameter("mode", filter.mode.name().toLowerCase(Locale.US))
                .appendQueryParameter("order", filter.issuesSortOrder.name().toLowerCase(Locale.US));
        if (filter.issueType != null) {
            // type keeps the enum name's own case, unlike mode and order.
            uri.appendQueryParameter("type", filter.issueType.name());
        }
        // A null or empty category or search text is left out of the query.
        if (!TextUtils.isEmpty(filter.category)) {
            uri.appendQueryParameter("category", filter.category);
        }
        if (!TextUtils.isEmpty(filter.searchText)) {
            uri.appendQueryParameter("search", filter.searchText);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        // Allows thirty seconds for connecting and thirty for reading.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            // Throws with the status code and message, and the finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(name + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            // The reply is decoded as UTF-8 and has to be a JSON array.
            return new JSONArray(new String(JsonRequestHelper.readAll(connection.getInputStream()), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
