/*
 * A RelativeLayout that inflates the filter panel layout into itself and exposes its header, view
 * switcher, two list views and the second list's title to callers such as the panel controller.
 * Children are looked up once in the constructor by id, and the getters return those stored
 * references.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;

import app.modules.shared.core.Layouts;
import app.client.android.shared.ViewIds;

public class FilterPanelView extends RelativeLayout {

    public View header;
    public ViewSwitcher switcher;
    public ListLayoutRecyclerView listLayout, listLayout2;
    public TextView list2Title;

    public FilterPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views as children, which must happen
        // before the lookups below.
        LayoutInflater.from(context).inflate(Layouts.filter_panel_view, this);

        header = findViewById(ViewIds.header);
        switcher = (ViewSwitcher)findViewById(ViewIds.switcher);
        // findViewById returns null when the inflated layout lacks an id, and the casts assume
        // each id names a view of the declared type.
        listLayout = (ListLayoutRecyclerView)findViewById(ViewIds.list);
        listLayout2 = (ListLayoutRecyclerView)findViewById(ViewIds.list2);
        list2Title = (TextView)findViewById(ViewIds.list2Title);
    }

    /**
     * visibility takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setHeaderVisibility(int visibility) {
        header.setVisibility(visibility);
    }

    public ViewSwitcher getSwitcher() {
        return switcher;
    }

    public ListLayoutRecyclerView getListLayout() {
        return listLayout;
    }

    public ListLayoutRecyclerView getListLayout2() {
        return listLayout2;
    }

    public TextView getList2Title() {
        return list2Title;
    }
}
