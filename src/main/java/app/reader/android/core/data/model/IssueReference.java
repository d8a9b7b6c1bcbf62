package app.reader.android.core.data.model;

import java.util.Date;

/** Names an issue: its title's cid and its date. */
public class IssueReference {
    public final String cid;
    public final Date date;

    public IssueReference(String cid, Date date) {
        this.cid = cid;
        this.date = date;
    }
}
