package app.reader.android.core.data.library;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The issues open in the app (their layouts loaded), found again by title and date. */
public class Library {
    private final List<MyLibraryItem> issues = new ArrayList<>();

    public synchronized void add(MyLibraryItem item) {
        issues.remove(find(item.getIssueId()));
        issues.add(item);
    }

    /** The issue of the title on that day, or null. */
    public synchronized MyLibraryItem findIssue(String cid, Date date) {
        return cid == null || date == null ? null : find(new MyLibraryItem(null, cid, date, null).getIssueId());
    }

    private MyLibraryItem find(String issueId) {
        for (MyLibraryItem item : issues) {
            if (item.getIssueId().equals(issueId)) {
                return item;
            }
        }
        return null;
    }
}
