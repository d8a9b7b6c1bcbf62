package app.client.android.shared.core.graphics.glide.pages.image;

import android.net.Uri;

import app.client.android.shared.core.graphics.glide.models.ServerModelLoader;

/**
 * The image of one page (from 1) of an issue, at a width (0: as the server keeps it).
 */
public final class PageImageModel implements ServerModelLoader.Model {
    public final String issueId;
    public final int page;
    public final int width;

    public PageImageModel(String issueId, int page, int width) {
        this.issueId = issueId;
        this.page = page;
        this.width = width;
    }

    @Override
    public String getPath() {
        return "page?issue=" + Uri.encode(issueId) + "&page=" + page + "&width=" + width;
    }
}
