package app.reader.client.base.imaging;

import android.graphics.Bitmap;

import app.reader.client.base.library.MyLibraryGroupItem;

/**
 * A tile that takes its loaded thumbnail.
 */
public interface ImageBitmapTarget {

    void setImageBitmap(Bitmap bitmap, boolean invalidate, Object tag);

    MyLibraryGroupItem getMyLibraryGroupItem();
}
