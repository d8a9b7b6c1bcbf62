/*
 * Fetches an issue's thumbnail bitmap and blocks the running thread until Glide delivers it, which
 * is why ThumbnailLoader runs these tasks on the io scheduler. The bitmap is then handed to the
 * tile only if the tile is still bound to this item's key. Any failure is only logged at debug
 * level.
 */
package common.app.core.base.data.thumbnails;

import android.graphics.Bitmap;
import android.view.View;


import app.client.android.shared.core.logging.Logger;
import app.reader.client.base.data.thumbnail.ThumbnailBinding;
import app.reader.client.base.imaging.ImageBitmapTarget;

/**
 * Loads an issue's thumbnail and hands it to its tile, unless the tile was bound to another
 * thumbnail meanwhile.
 */
public class ThumbnailTask implements Runnable {

    public final ImageBitmapTarget target;
    public final IssueBinding item;

    public ThumbnailTask(ImageBitmapTarget target, IssueBinding item) {
        this.target = target;
        this.item = item;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = item.createThumbnailRequest((View) target).submit().get();
            // The tile may have been rebound while the load ran. The key is the thumbnail model's
            // path, built from the issue id and width, and matching it keeps a stale bitmap off a
            // reused tile.
            if (item.getKey().equals(ThumbnailBinding.getBoundKey((View) target))) {
                target.setImageBitmap(bitmap, false, item);
            }
        } catch (Exception e) {
            Logger.instance.debug("ThumbnailTask", "%s: %s", item.getKey(), e);
        }
    }
}
