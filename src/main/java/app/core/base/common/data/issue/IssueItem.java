package app.core.base.common.data.issue;

import java.util.Date;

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

    public Date getDate() {
        return date;
    }

    /** Newspapers come out daily; the other types are dated by month. */
    public static boolean isDaily(Type type) {
        return type == Type.Newspaper;
    }
}
