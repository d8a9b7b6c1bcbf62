package app.client.android.shared.core.graphics.glide.models.image;

import android.net.Uri;

import app.client.android.shared.core.graphics.glide.models.ServerModelLoader;

/**
 * An image the content server keeps under an id, at a width (0: as stored).
 */
public final class ImageModel implements ServerModelLoader.Model {
    public final String id;
    public final int width;

    public ImageModel(String id, int width) {
        this.id = id;
        this.width = width;
    }

    @Override
    public String getPath() {
        return "image?id=" + Uri.encode(id) + "&width=" + width;
    }
}
