package app.reader.android.core.data.model;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.reader.android.core.data.library.MyLibraryItem;

/** The issue an article belongs to. */
public class ArticleIssue {
    public String cid;
    public String title;
    public Date date;
    public String serviceName;
    public int layoutVersion = 1;
    /** The library's item when the issue is open from the library, else null. */
    public MyLibraryItem myLibraryItem;

    public MyLibraryItem getMyLibraryItem() {
        return myLibraryItem;
    }

    public Date getIssueDate() {
        return date;
    }

    public String getServiceName() {
        return serviceName;
    }

    public NewspaperInfo getNewspaper() {
        return NewspaperInfo.fromCid(cid);
    }

    /** The page of the issue with that number, as the service serves it. */
    public Page getPage(Service service, int number) {
        Page page = new Page(number);
        page.issueId = getIssueId();
        return page;
    }

    /** The catalog's id of the issue: cid-yyyyMMdd. */
    public String getIssueId() {
        return cid + "-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /** The issue fields of a server answer: cid, issueTitle and date (yyyy-MM-dd). */
    public static ArticleIssue fromJson(JSONObject json) {
        ArticleIssue issue = new ArticleIssue();
        issue.cid = json.optString("cid");
        issue.title = json.optString("issueTitle", json.optString("title"));
        issue.date = parseDate(json.optString("date"));
        return issue;
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
