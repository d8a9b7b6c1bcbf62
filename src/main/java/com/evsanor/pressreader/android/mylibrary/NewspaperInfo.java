package com.evsanor.pressreader.android.mylibrary;

import java.util.Date;

import app.core.base.common.data.issue.IssueItem;

/** A title to open, and the issue of it when one is named. */
public class NewspaperInfo {
    public String cid;
    public Date issueDate;
    public String title;
    public String serviceName;
    public String articleId;

    /** The issue of a catalog or library item. */
    public static NewspaperInfo fromItem(IssueItem item) {
        NewspaperInfo info = fromCid(item.cid);
        info.issueDate = item.date;
        info.title = item.name;
        return info;
    }

    public static NewspaperInfo fromCid(String cid) {
        NewspaperInfo info = new NewspaperInfo();
        info.cid = cid;
        return info;
    }
}
