/*
 * A modal ListPopupWindow whose row taps go to the tapped MenuItem2's own listener, and which
 * attaches itself to the anchor field just before showing. The caller supplies the adapter and
 * sets anchor before calling show.
 */
package app.core.shared.common.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import app.core.shared.common.widget.menu.MenuItem2;

/** A popup menu of MenuItem2 rows, shown at its anchor; a row's click goes to the row's listener. */
public class MenuBuilder extends ListPopupWindow {
    public View anchor;

    public MenuBuilder(Context context) {
        super(context);
        setModal(true);
        // getItemAtPosition must return a MenuItem2, so the adapter set on this popup has to hold
        // MenuItem2 rows or the cast throws. A tap on a disabled row, or a row with no listener,
        // is swallowed.
        setOnItemClickListener((parent, view, position, id) -> {
            MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
            if (item.listener != null && !item.disabled) {
                item.listener.onClick(view, item, position);
            }
        });
    }

    public static MenuBuilder create(Context context) {
        return new MenuBuilder(context);
    }

    @Override
    public void show() {
        // With anchor null, any anchor view set earlier through setAnchorView stays in use.
        if (anchor != null) {
            setAnchorView(anchor);
        }
        super.show();
    }
}
