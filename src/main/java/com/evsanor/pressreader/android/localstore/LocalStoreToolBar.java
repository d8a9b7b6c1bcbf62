package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;

import app.core.shared.common.util.device.DeviceUtils;

/**
 * The store's bar: the page's title (a tap on it: onTitleCenterClick) with its arrow, a button that
 * opens the view menu (onMoreClick) and, where a screen shows them, the edit button (onEditClick)
 * and on a tablet the home button (onHomeClick). Labels added to the title container stand beside
 * the title.
 */
public class LocalStoreToolBar extends LinearLayout {
    public final TextView title;
    public final View moreButton;
    public final LinearLayout titleContainer;
    public final View titleArrow;
    public final View homeButton;
    public final View editButton;
    private boolean editVisible;

    public LocalStoreToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.local_store_toolbar, this);
        title = findViewById(R.id.toolbarTitle);
        moreButton = findViewById(R.id.toolbarMore);
        titleContainer = findViewById(R.id.toolbarTitleContainer);
        titleArrow = findViewById(R.id.toolbarTitleArrow);
        homeButton = findViewById(R.id.toolbarHome);
        editButton = findViewById(R.id.toolbarEdit);
        moreButton.setOnClickListener(this::onMoreClick);
        title.setOnClickListener(v -> onTitleCenterClick());
        titleArrow.setOnClickListener(v -> onTitleCenterClick());
        homeButton.setOnClickListener(v -> onHomeClick());
        editButton.setOnClickListener(v -> onEditClick());
    }

    public void setCenterTitle(String text) {
        title.setText(text);
    }

    /** Keeps the title clear of a filter panel of that width at the left. */
    public void setTitleLeftMargin(int margin) {
        ((MarginLayoutParams) title.getLayoutParams()).leftMargin = margin;
        title.requestLayout();
    }

    /** The arrow beside the title that says a tap on the title opens the filters. */
    public void setCenterTitleMoreIconVisibility(int visibility) {
        titleArrow.setVisibility(visibility);
    }

    /** Empties the title and takes away the labels added beside it. */
    public void clear() {
        title.setText(null);
        for (int i = titleContainer.getChildCount() - 1; i >= 0; i--) {
            View child = titleContainer.getChildAt(i);
            if (child != title && child != titleArrow && child != homeButton) {
                titleContainer.removeViewAt(i);
            }
        }
    }

    /**
     * editing: the bar's page is being edited, which hides the bar's buttons; nested: the page
     * lies over another. A tablet's bar shows its home button on a page of its own, not nested.
     */
    public void setState(boolean editing, boolean nested) {
        homeButton.setVisibility(DeviceUtils.isTablet() && !editing && !nested ? VISIBLE : GONE);
        editButton.setVisibility(editVisible && !editing ? VISIBLE : GONE);
        moreButton.setVisibility(editing ? GONE : VISIBLE);
    }

    public void setEditVisibility(boolean visible) {
        editVisible = visible;
        editButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEditEnabled(boolean enabled) {
        editButton.setEnabled(enabled);
    }

    public void onMoreClick(View view) {
    }

    public void onTitleCenterClick() {
    }

    public void onHomeClick() {
    }

    public void onEditClick() {
    }
}
