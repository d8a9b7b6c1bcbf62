package app.core.base.common.data.issue;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An issue of a title in the catalog.
 */
public class IssueItem {

    public enum Type {
        Newspaper,
        Magazine,
        Book
    }

    public String issueId;
    public String name;
    public Type issueType;
    public Date date;
    /** The size of the issue's cover thumbnail, 0 until it is known. */
    public int width;
    public int height;
    /** How popular the title is in the catalog: higher is more popular. */
    public int rate;
    /** When the issue was last updated and last modified; null until known. */
    public Date lastUpdated;
    public Date lastModified;
    /** The title's cid, and whether the user has the title among the favourites. */
    public String cid;
    public boolean isFavourite;

    /** An issue as the content server lists it: issue, cid, name, type and date (yyyy-MM-dd). */
    public static IssueItem fromJson(JSONObject json) throws JSONException, ParseException {
        IssueItem item = new IssueItem();
        item.issueId = json.getString("issue");
        item.cid = json.getString("cid");
        item.name = json.getString("name");
        item.issueType = Type.valueOf(json.getString("type"));
        item.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json.getString("date"));
        return item;
    }

    public Date getDate() {
        return date;
    }

    /** Newspapers come out daily; the other types are dated by month. */
    public static boolean isDaily(Type type) {
        return type == Type.Newspaper;
    }
}
