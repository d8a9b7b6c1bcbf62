package common.app.core.base.data.catalog.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.base.common.data.issue.IssueItem;

/**
 * Remembers the thumbnail size learned for each issue.
 */
public class ThumbnailStore {

    private final SharedPreferences sizes;

    public ThumbnailStore(Context context) {
        sizes = context.getSharedPreferences("thumbnails", Context.MODE_PRIVATE);
    }

    public void update(IssueItem issue) {
        sizes.edit().putString(issue.issueId, issue.width + "x" + issue.height).commit();
    }

    /** Gives the issue the size stored for it, if there is one. */
    public void fill(IssueItem issue) {
        String size = sizes.getString(issue.issueId, null);
        if (size != null) {
            String[] widthAndHeight = size.split("x");
            issue.width = Integer.parseInt(widthAndHeight[0]);
            issue.height = Integer.parseInt(widthAndHeight[1]);
        }
    }
}
