package app.client.android.shared.core.graphics.glide.models.thumbnail;

import android.net.Uri;

import app.client.android.shared.core.graphics.glide.models.ServerModelLoader;

/**
 * The cover thumbnail of an issue, at a width (0: as the server keeps it).
 */
public final class ThumbnailModel implements ServerModelLoader.Model {
    public final String issueId;
    public final int width;

    public ThumbnailModel(String issueId, int width) {
        this.issueId = issueId;
        this.width = width;
    }

    @Override
    public String getPath() {
        return "thumbnail?issue=" + Uri.encode(issueId) + "&width=" + width;
    }
}
