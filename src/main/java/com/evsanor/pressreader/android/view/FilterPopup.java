package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.R;

/**
 * A phone's popup of a list's filters: it drops down from the bar over a tint of the screen; a tap
 * on the tint closes it.
 */
public class FilterPopup extends FrameLayout {
    public boolean popupShown;
    private final RecyclerView list;

    public FilterPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.shadow);
        setVisibility(GONE);
        setOnClickListener(v -> setShowPopup(false));
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setBackgroundResource(R.color.store_panel);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        addView(list, params);
    }

    public RecyclerView getList() {
        return list;
    }

    public void setShowPopup(boolean show) {
        popupShown = show;
        setVisibility(show ? VISIBLE : GONE);
    }
}
