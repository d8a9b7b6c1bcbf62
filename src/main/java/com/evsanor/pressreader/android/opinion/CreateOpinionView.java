/*
 * Frame container that, when constructed, inflates its whole content from the
 * add-opinion-with-toolbar layout and attaches it as its own children.
 */
package com.evsanor.pressreader.android.opinion;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.modules.shared.core.Layouts;

public class CreateOpinionView extends FrameLayout {
	
	public CreateOpinionView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(Layouts.add_opinion_view_with_toolbar, this);
	}
}
