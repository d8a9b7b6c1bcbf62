package common.app.core.base.ui;

import android.view.View;

/** Hears a scroll view's new position. */
public interface ScrollListener {
    void onScrollChanged(View view, int x, int y);
}
