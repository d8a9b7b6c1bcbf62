package app.core.common.base.store;

import com.evsanor.pressreader.android.localstore.LocalStoreToolBar;

/** Lays the bar's title out again after labels were added beside it. */
public class ToolbarUpdateRunnable implements Runnable {
    private final LocalStoreToolBar toolbar;

    public ToolbarUpdateRunnable(LocalStoreToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void run() {
        toolbar.titleContainer.requestLayout();
    }
}
