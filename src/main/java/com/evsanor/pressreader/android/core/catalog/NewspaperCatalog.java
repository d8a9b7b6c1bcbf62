package com.evsanor.pressreader.android.core.catalog;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.JsonRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.client.android.shared.core.logging.Logger;
import app.core.base.common.data.issue.IssueItem;

/**
 * The titles of the content server's catalog, each with its latest issue, as CatalogUpdater last
 * loaded them; kept in catalog.json so that they are known when the app starts.
 */
public class NewspaperCatalog {

    private JSONArray titles = new JSONArray();

    public NewspaperCatalog() {
        File file = file();
        if (file.exists()) {
            try {
                titles = new JSONArray(new String(JsonRequestHelper.readAll(new FileInputStream(file)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger.instance.error("NewspaperCatalog", e);
            }
        }
    }

    public synchronized boolean isEmpty() {
        return titles.length() == 0;
    }

    /** Takes the titles' latest issues as the catalog. */
    public synchronized void update(List<IssueItem> issues) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONArray array = new JSONArray();
        try {
            for (IssueItem issue : issues) {
                array.put(new JSONObject().put("issue", issue.issueId).put("cid", issue.cid).put("name", issue.name)
                        .put("type", issue.issueType.name()).put("date", day.format(issue.date)));
            }
            titles = array;
            try (OutputStream out = new FileOutputStream(file())) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Logger.instance.error("NewspaperCatalog", e);
        }
    }

    /** The title's latest issue, a copy of its own, or null for a title the catalog lacks. */
    public synchronized IssueItem findByCid(String cid) {
        try {
            for (int i = 0; i < titles.length(); i++) {
                JSONObject o = titles.getJSONObject(i);
                if (o.getString("cid").equals(cid)) {
                    return IssueItem.fromJson(o);
                }
            }
        } catch (Exception e) {
            Logger.instance.error("NewspaperCatalog", e);
        }
        return null;
    }

    private static File file() {
        return new File(App.instance.context.getFilesDir(), "catalog.json");
    }
}
