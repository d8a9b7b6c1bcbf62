package app.core.shared.common.store;

import android.view.View;

import com.evsanor.pressreader.android.localstore.LocalStoreToolBar;

/** What a store screen hands its lists: its bar, who hears their scrolling, and its options. */
public class LocalStoreConfig {

    /** Hears a list's scrolling on a phone, where the list scrolls down. */
    public interface ScrollHandler {
        void onScrolled(View sender, int dx, int dy);
    }

    public LocalStoreToolBar toolbar;
    public ScrollHandler scrollHandler;
    /** Whether a tablet's filter panel shows its header. */
    public boolean filterHeaderEnabled;
}
