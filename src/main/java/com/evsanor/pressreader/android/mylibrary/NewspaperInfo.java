package com.evsanor.pressreader.android.mylibrary;

import java.util.Date;

/** A title to open, and the issue of it when one is named. */
public class NewspaperInfo {
    public String cid;
    public Date issueDate;
    public String title;
    public String serviceName;
    public String articleId;

    public static NewspaperInfo fromCid(String cid) {
        NewspaperInfo info = new NewspaperInfo();
        info.cid = cid;
        return info;
    }
}
