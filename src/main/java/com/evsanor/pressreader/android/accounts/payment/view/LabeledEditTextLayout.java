package com.evsanor.pressreader.android.accounts.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form field: a label over the EditText it holds (both given as children in the layout). The
 * field's focus changes are reported to this layout's own focus listener.
 */
public class LabeledEditTextLayout extends LinearLayout {

    private TextView textView;

    public LabeledEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                textView = (TextView) getChildAt(i);
            }
        }
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            OnFocusChangeListener listener = getOnFocusChangeListener();
            if (listener != null) {
                listener.onFocusChange(this, hasFocus);
            }
        });
    }

    public TextView getTextView() {
        return textView;
    }
}
