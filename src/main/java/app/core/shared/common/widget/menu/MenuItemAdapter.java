package app.core.shared.common.widget.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;

import java.util.ArrayList;
import java.util.List;

/** Shows a popup menu's visible rows: icon and title (a mark after a checked one), headings in their own style. */
public class MenuItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuItem2> items = new ArrayList<>();

    public MenuItemAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        for (MenuItem2 item : items) {
            if (item.visible) {
                this.items.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).type == 0 && !items.get(position).disabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 item = items.get(position);
        TextView view = (TextView) LayoutInflater.from(context).inflate(item.type == 1 ? R.layout.menu_heading : R.layout.menu_item, parent, false);
        view.setText(item.title);
        view.setEnabled(!item.disabled);
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, item.checked ? R.drawable.menu_checked : 0, 0);
        return view;
    }
}
