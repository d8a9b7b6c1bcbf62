/*
 * Row view that inflates its content into itself, keeps the flow layout from that content in a
 * public field for callers to fill, and sets a list-item background.
 */
package com.evsanor.pressreader.android.opinion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.app.common.android.Drawables;
import com.app.common.android.Layouts;
import com.app.common.android.ViewIds;
import com.evsanor.pressreader.android.view.HorizontalFlowLayout;

public class TrendsSuggestionItem extends LinearLayout {

	public final HorizontalFlowLayout trendsFlowLayout;

	public TrendsSuggestionItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(Layouts.opinion_trends_trends, this);
		// The cast throws if the view under this id is not a HorizontalFlowLayout, and the field
		// is null if the inflated layout has no such id.
		trendsFlowLayout = (HorizontalFlowLayout) findViewById(ViewIds.list);

		setBackgroundResource(Drawables.search_list_item_bg);
	}
}
