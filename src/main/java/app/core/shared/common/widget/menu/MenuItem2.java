package app.core.shared.common.widget.menu;

import android.view.View;

/** A row of a popup menu: an item (type 0) or a heading (type 1). */
public class MenuItem2 {
    public final int type;
    public final int icon;
    public final String title;
    public String subtitle;
    public boolean checked;
    public final ClickListener listener;
    public boolean disabled;
    public boolean visible = true;
    /** The row's own layout (a TextView), or 0 for the menu's. */
    public int layoutRes;

    public MenuItem2(int type, int icon, String title, String subtitle, ClickListener listener) {
        this(type, icon, title, subtitle, false, listener);
    }

    public MenuItem2(int type, int icon, String title, String subtitle, boolean checked, ClickListener listener) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick(View view, MenuItem2 item, int position);
    }
}
