/*
 * Exposes the NewspaperItemView styleable array and its foreground attribute index under this
 * package.
 */
package app.reader.client.base.res;

import com.evsanor.pressreader.android.R;

public final class StyleableResources {
    public static final int[] NewspaperItemView = R.styleable.NewspaperItemView;
    public static final int NewspaperItemView_foreground = R.styleable.NewspaperItemView_foreground;
}
