package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;

/** The store's bar: the page's title, and a button that opens the view menu (onMoreClick). */
public class LocalStoreToolBar extends LinearLayout {
    public final TextView title;
    public final View moreButton;

    public LocalStoreToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.local_store_toolbar, this);
        title = findViewById(R.id.toolbarTitle);
        moreButton = findViewById(R.id.toolbarMore);
        moreButton.setOnClickListener(this::onMoreClick);
    }

    public void setCenterTitle(String text) {
        title.setText(text);
    }

    /** Keeps the title clear of a filter panel of that width at the left. */
    public void setTitleLeftMargin(int margin) {
        ((MarginLayoutParams) title.getLayoutParams()).leftMargin = margin;
        title.requestLayout();
    }

    public void onMoreClick(View view) {
    }
}
