package app.shared.client.android.viewcontroller;

import com.evsanor.pressreader.android.localstore.FilterPanelController;
import com.evsanor.pressreader.android.mylibrary.MyLibraryLayout;
import com.evsanor.pressreader.android.viewcontroller.MyLibraryViewController;

/**
 * On a tablet, keeps My Library's bar title and search box beside the page's filter panel as it
 * slides in and out.
 */
public class FilterPanelScrollListener implements FilterPanelController.OnScrollListener {
    private final MyLibraryViewController controller;
    private final MyLibraryLayout layout;

    public FilterPanelScrollListener(MyLibraryViewController controller, MyLibraryLayout layout) {
        this.controller = controller;
        this.layout = layout;
    }

    @Override
    public void onScrollChanged(float x, int width) {
        layout.getLocalStoreToolbar().setTitleLeftMargin(Math.round(x + width));
        if (layout.getSearchView() != null) {
            layout.getSearchView().setTranslationX(x);
        }
    }
}
