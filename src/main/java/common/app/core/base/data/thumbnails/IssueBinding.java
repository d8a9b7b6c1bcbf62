package common.app.core.base.data.thumbnails;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evsanor.pressreader.android.app.App;

import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModel;
import app.core.base.common.data.issue.IssueItem;
import app.reader.client.base.data.thumbnail.ThumbnailItem;

/**
 * Binds an issue to a tile; its thumbnail comes from the content server.
 */
public class IssueBinding extends ThumbnailItem {

    public final IssueItem issue;

    public IssueBinding(IssueItem issue) {
        this.issue = issue;
        // A size learned before spares the tile learning it again.
        if (issue.width == 0 || issue.height == 0) {
            App.instance.getThumbnailStore().fill(issue);
        }
    }

    public ThumbnailModel getThumbnailModel() {
        return new ThumbnailModel(issue.issueId, thumbnailWidth);
    }

    @Override
    public String getKey() {
        return getThumbnailModel().getPath();
    }

    @Override
    public RequestBuilder<Bitmap> createThumbnailRequest(View view) {
        return Glide.with(view).asBitmap().load(getThumbnailModel());
    }
}
