package app.reader.client.base.data.thumbnail;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.RequestBuilder;

/**
 * What a tile binds: the key of its thumbnail, how the thumbnail is scaled, and the sizes of a
 * list row.
 */
public abstract class ThumbnailItem {

    public ThumbnailBinding.ScaleMode scaleMode = ThumbnailBinding.ScaleMode.Width;
    /** The width of a list row, and of the thumbnail in it (also the width the thumbnail is loaded at). */
    public int rowWidth;
    public int thumbnailWidth;

    /** The key the thumbnail is bound and cached under. */
    public abstract String getKey();

    /** A request for the thumbnail, or null when the thumbnail loader brings it. */
    public RequestBuilder<Bitmap> createThumbnailRequest(View view) {
        return null;
    }
}
