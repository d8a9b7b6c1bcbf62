package app.reader.client.base.data.thumbnail;

import android.view.View;

import com.evsanor.pressreader.android.R;

/**
 * How a tile scales its thumbnail, and the key of the thumbnail a view is bound to.
 */
public final class ThumbnailBinding {

    public enum ScaleMode {
        /** The whole thumbnail is stretched into the image rect. */
        None,
        /** The thumbnail fills the width; rows that do not fit the height are cut. */
        Width,
        /** As Width, and the image rect shrinks to a shorter thumbnail. */
        Height
    }

    public static String getBoundKey(View view) {
        return (String) view.getTag(R.id.thumbnail_key);
    }

    public static void setBoundKey(View view, String key) {
        view.setTag(R.id.thumbnail_key, key);
    }
}
