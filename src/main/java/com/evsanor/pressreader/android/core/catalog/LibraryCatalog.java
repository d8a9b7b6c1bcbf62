/*
 * Keeps the downloaded issues in memory, read once from library.json when constructed, and
 * rewrites the whole file after each change. Every mutation ends in changed, which sets the
 * updated flag and saves under the object's lock, then posts a ReloadEvent outside it. Issues
 * enter through download, which asks issue/Details for the metadata, lists the issue and starts
 * its file download. delete and cleanup remove issues together with their directories. The list
 * getters hand out new lists, but the issue objects in them are the library's own.
 */
package com.evsanor.pressreader.android.core.catalog;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.util.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.base.shared.core.data.events.ReloadEvent;
import app.client.android.shared.core.logging.Logger;
import app.core.base.common.data.issue.IssueItem;
import app.reader.client.base.data.features.FeatureDownloader;
import app.reader.client.base.data.features.ParsedIssueFeatures;
import app.reader.client.base.data.model.NewspaperIssue;
import app.shared.client.android.core.DataStorageHelper;
import io.reactivex.Single;

/**
 * The user's library: the issues downloaded to the device, listed in library.json beside their
 * files on the storage in use. Each change is saved and posted as a ReloadEvent.
 */
public class LibraryCatalog {

    /** The features whose files a library issue keeps for reading offline. */
    public static final String FEATURES = "base,layout,text";
    /**
     * Orders by date descending: an issue dated the 3rd and one dated the 5th come out as the 5th,
     * then the 3rd.
     */
    private static final Comparator<NewspaperIssue> NEWEST_FIRST = (a, b) -> b.date.compareTo(a.date);

    /**
     * Guarded by this object's lock. save iterates it, which is why changed calls save inside the
     * lock.
     */
    private final List<NewspaperIssue> items = new ArrayList<>();
    /**
     * Library numbers handed out by add. load raises it past the highest stored id, so stored ids
     * 3 and 7 make the next one 8.
     */
    private long nextId = 1;
    /** Set when the library changed; My Library clears it when shown. */
    private boolean updated;

    public LibraryCatalog() {
        // A missing index gives an empty library. An unreadable one is logged and keeps whatever
        // entries were read before the error.
        load();
    }

    public synchronized List<NewspaperIssue> getItems() {
        // A copy, so callers can iterate it while other threads add or delete.
        return new ArrayList<>(items);
    }

    /** The issue of the library's number, or null. */
    public synchronized NewspaperIssue getItem(long id) {
        for (NewspaperIssue issue : items) {
            if (issue.id == id) {
                return issue;
            }
        }
        return null;
    }

    public synchronized NewspaperIssue find(String issueId) {
        for (NewspaperIssue issue : items) {
            // Matches on the server's issue id, not on the library number that getItem uses.
            if (issue.issueId.equals(issueId)) {
                return issue;
            }
        }
        return null;
    }

    /** The issues of a title, newest first. */
    public synchronized List<NewspaperIssue> getIssues(String cid) {
        List<NewspaperIssue> found = new ArrayList<>();
        for (NewspaperIssue issue : items) {
            if (issue.cid.equals(cid)) {
                found.add(issue);
            }
        }
        found.sort(NEWEST_FIRST);
        return found;
    }

    /** The newest issue of each title, by title. */
    public synchronized List<NewspaperIssue> getTitles() {
        Map<String, NewspaperIssue> newest = new LinkedHashMap<>();
        for (NewspaperIssue issue : items) {
            NewspaperIssue known = newest.get(issue.cid);
            // after is strict, so for two issues of one date the first one met stays. The map
            // keeps titles in first-seen order until the sort.
            if (known == null || issue.date.after(known.date)) {
                newest.put(issue.cid, issue);
            }
        }
        List<NewspaperIssue> titles = new ArrayList<>(newest.values());
        // Sorted by name ignoring case, so "abc" comes before "Abd".
        titles.sort(Comparator.comparing(issue -> issue.name, String.CASE_INSENSITIVE_ORDER));
        return titles;
    }

    public synchronized void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Brings the title's issue of that date (the item's own without one) into the library: the
     * service tells the issue (issue/Details), then its files download. Gives the library's issue
     * once it is listed; a known issue is given as it is.
     */
    public Single<NewspaperIssue> download(IssueItem item, Date date, Service service) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // With a date, the id is the cid, a dash and the date as yyyyMMdd in the default time
        // zone. Without one, the item's own issue id is used.
        String issueId = date == null ? item.issueId : item.cid + "-" + day.format(date);
        // defer does the library lookup at subscription time, so subscribing after an earlier
        // download was listed returns that issue without asking the server.
        return Single.defer(() -> {
            NewspaperIssue known = find(issueId);
            if (known != null) {
                return Single.just(known);
            }
            // The reply must hold an issue object with id, cid, title, date and pages. A missing
            // key fails the Single with a JSONException.
            return new JsonRequestHelper(service, "issue/Details").param("issue", issueId).execute().map(answer -> {
                JSONObject json = answer.getJSONObject("issue");
                NewspaperIssue issue = new NewspaperIssue();
                issue.issueId = json.getString("id");
                issue.cid = json.getString("cid");
                issue.name = json.getString("title");
                issue.date = parseDate(json.getString("date"));
                issue.pageCount = json.getInt("pages");
                // The type comes from the store item, not from the server's reply.
                issue.issueType = item.issueType;
                issue.features = new ParsedIssueFeatures(FEATURES);
                // add can return an issue that is already listed if another download of the same
                // id got there first.
                return add(issue);
            });
        });
    }

    private NewspaperIssue add(NewspaperIssue issue) {
        // The lookup and the insert share one lock, so concurrent downloads of one issue id list
        // it once.
        synchronized (this) {
            NewspaperIssue known = find(issue.issueId);
            if (known != null) {
                return known;
            }
            issue.id = nextId++;
            items.add(issue);
        }
        // Saved and posted before any file exists, so the library shows the issue while it
        // downloads.
        changed(Collections.singletonList(issue));
        // The callback sums the sizes of the required files on disk, marks the issue offline, and
        // saves and posts it a second time.
        FeatureDownloader.instance.download(issue, () -> {
            long size = 0;
            for (File file : FeatureDownloader.requiredFiles(issue)) {
                size += file.length();
            }
            issue.fileSize = issue.downloadedSize = size;
            issue.isOffline = true;
            changed(Collections.singletonList(issue));
        });
        return issue;
    }

    /** Removes the issues from the library, with their files. */
    public void delete(Collection<NewspaperIssue> issues) {
        synchronized (this) {
            // Only the list removal holds the lock. Deleting the directories and posting happen
            // after it is released.
            items.removeAll(issues);
        }
        for (NewspaperIssue issue : issues) {
            deleteFiles(issue.getDirectory());
        }
        changed(new ArrayList<>(issues));
    }

    public void setLocked(Collection<NewspaperIssue> issues, boolean locked) {
        for (NewspaperIssue issue : issues) {
            issue.locked = locked;
        }
        changed(new ArrayList<>(issues));
    }

    public void markRead(NewspaperIssue issue) {
        // Only a change from unread to read saves and posts, so repeated calls do nothing.
        if (!issue.read) {
            issue.read = true;
            changed(Collections.singletonList(issue));
        }
    }

    /** Keeps the newest keepBack issues of each title and the locked ones; -1 keeps all. */
    public void cleanup(int keepBack) {
        // Any negative value keeps everything, not just -1.
        if (keepBack < 0) {
            return;
        }
        List<NewspaperIssue> old = new ArrayList<>();
        // Each title's list comes newest first, so the tail from keepBack on holds the older
        // issues. With keepBack 2 and five issues, the three oldest go unless locked.
        for (NewspaperIssue title : getTitles()) {
            List<NewspaperIssue> issues = getIssues(title.cid);
            // Math.min keeps the start in range: with keepBack 4 and a title of two issues,
            // subList(2, 2) is empty.
            for (NewspaperIssue issue : issues.subList(Math.min(keepBack, issues.size()), issues.size())) {
                if (!issue.locked) {
                    old.add(issue);
                }
            }
        }
        // Skipping delete when nothing is old avoids a save and an empty event.
        if (!old.isEmpty()) {
            delete(old);
        }
    }

    /**
     * Saving under the lock keeps save's pass over items apart from add and delete. The event goes
     * out after the lock is released.
     */
    private void changed(List<IssueItem> issues) {
        synchronized (this) {
            updated = true;
            save();
        }
        EventBus.instance.subject.onNext(new ReloadEvent(issues));
    }

    private static File indexFile() {
        // The index lives on the storage in use, so a different storage gives a different index
        // file.
        return new File(DataStorageHelper.getCurrentStorage(), "library.json");
    }

    private void save() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONArray array = new JSONArray();
        try {
            for (NewspaperIssue issue : items) {
                // A failure while building the array is logged, and the file is then not
                // rewritten.
                array.put(new JSONObject().put("id", issue.id).put("issue", issue.issueId).put("cid", issue.cid)
                        .put("name", issue.name).put("type", issue.issueType.name()).put("date", day.format(issue.date))
                        .put("pages", issue.pageCount).put("size", issue.fileSize).put("downloaded", issue.downloadedSize)
                        .put("locked", issue.locked).put("read", issue.read));
            }
            File file = indexFile();
            // Creates the storage directory on the first save.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Logger.instance.error("LibraryCatalog", e);
        }
    }

    private synchronized void load() {
        File file = indexFile();
        if (!file.exists()) {
            return;
        }
        try {
            // readAll closes the FileInputStream.
            JSONArray array = new JSONArray(new String(JsonRequestHelper.readAll(new FileInputStream(file)), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                NewspaperIssue issue = new NewspaperIssue();
                issue.id = o.getLong("id");
                issue.issueId = o.getString("issue");
                issue.cid = o.getString("cid");
                issue.name = o.getString("name");
                issue.issueType = IssueItem.Type.valueOf(o.getString("type"));
                issue.date = parseDate(o.getString("date"));
                issue.pageCount = o.getInt("pages");
                issue.fileSize = o.getLong("size");
                issue.downloadedSize = o.getLong("downloaded");
                // Offline state is not stored; it is derived again from the issue on each load.
                issue.isOffline = issue.isDownloadReady();
                issue.locked = o.getBoolean("locked");
                issue.read = o.getBoolean("read");
                issue.features = new ParsedIssueFeatures(FEATURES);
                items.add(issue);
                // Keeps nextId above every stored id, so new issues never reuse a number.
                nextId = Math.max(nextId, issue.id + 1);
            }
        } catch (Exception e) {
            Logger.instance.error("LibraryCatalog", e);
        }
    }

    private static Date parseDate(String date) throws ParseException {
        // Parses in the default time zone. A string that does not match yyyy-MM-dd throws
        // ParseException.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    /**
     * Depth first: children are deleted before their directory, since a directory has to be empty
     * to go. A plain file has no children and is deleted directly.
     */
    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
