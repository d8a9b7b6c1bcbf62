package app.reader.android.core.data.library;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.modules.shared.core.services.state.ReaderState;
import app.reader.android.core.data.model.IssueReference;
import app.shared.client.android.core.DataStorageHelper;

/** An issue the reader has open: what the library knows of it and where the reader is in it. */
public class MyLibraryItem extends ReaderState {
    public String title;
    public String cid;
    public Date issueDate;
    public String serviceName;
    public IssueReference issueReference;
    /** The issue has an audio edition: recordings of its articles. */
    public boolean audio;

    public MyLibraryItem(String title, String cid, Date issueDate, String serviceName) {
        this.title = title;
        this.cid = cid;
        this.issueDate = issueDate;
        this.serviceName = serviceName;
        this.issueReference = new IssueReference(cid, issueDate);
    }

    /** The catalog's id of the issue: cid-yyyyMMdd. */
    public String getIssueId() {
        return cid + "-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(issueDate);
    }

    /** The title's masthead image, kept with the issue's files once downloaded. */
    public File getMastheadFile() {
        return new File(new File(DataStorageHelper.getCurrentStorage(), "issues/" + getIssueId()), "masthead.png");
    }

    public String formatDate(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(issueDate);
    }
}
