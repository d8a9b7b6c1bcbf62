/*
 * An ArticleDetailsView with a simpler layout and no toolbars. It hides or shows its bottom bar by
 * switching the bar's visibility and setting the scroll view's bottom padding to 0 or 40 dp, and
 * it does nothing on layout reset.
 */
package com.evsanor.pressreader.android.reading.nativeflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evsanor.pressreader.android.R;
import app.core.shared.common.util.device.DeviceUtils;

public class SimpleArticleView extends ArticleDetailsView {
    public SimpleArticleView(Context context, AttributeSet attrs) {
        // Passes null for the toolbar and the bottom toolbar that ArticlesView supplies to its
        // pages.
        super(context, attrs, null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_flow_layout_simple;
    }

    @Override
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
        // With the bar gone, the bottom padding drops to 0 so the content reaches the bottom edge;
        // requestLayout applies it.
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), 0);
        scrollView.requestLayout();
    }

    @Override
    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        // 40 dp of bottom padding keeps the content clear of the shown bar.
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), DeviceUtils.dpToPx(40));
        scrollView.requestLayout();
    }

    @Override
    public void onLayoutReset() {

    }
}
