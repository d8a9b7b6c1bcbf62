package app.core.common.base.library;

import android.app.Activity;
import android.view.View;

import com.evsanor.pressreader.android.mylibrary.MyLibraryLayout;

import app.base.shared.core.localstore.TooltipPopup;

/**
 * My Library's hint, shown over the page's middle the first time the page is seen with issues;
 * a tap hides it.
 */
public class LibraryTooltip extends TooltipPopup {
    private final MyLibraryLayout layout;

    public LibraryTooltip(MyLibraryLayout layout, Activity activity, View content) {
        super(layout, activity, content, "mylibrary");
        this.layout = layout;
    }

    @Override
    protected boolean canShow() {
        return layout.isShown() && layout.hasItems();
    }
}
