package com.evsanor.pressreader.android.accounts.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A form field that is picked from a list instead of typed: a tap opens the list under it, and
 * the picked item's text shows in the field.
 */
public class EditTextSpinner extends TextView {

    private ListAdapter adapter;
    private List<?> items;
    private AdapterView.OnItemClickListener onSelectionListener;
    ListPopupWindow popup;

    public EditTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showList());
    }

    /** The adapter shows the items in the list; the items give the field its text. */
    public void setAdapter(ListAdapter adapter, List<?> items) {
        this.adapter = adapter;
        this.items = items;
    }

    public void setSelection(int position) {
        setText(String.valueOf(items.get(position)));
    }

    /** Hears the user's picks only, not setSelection. */
    public void setOnSelectionListener(AdapterView.OnItemClickListener listener) {
        onSelectionListener = listener;
    }

    private void showList() {
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(position);
            popup.dismiss();
            if (onSelectionListener != null) {
                onSelectionListener.onItemClick(parent, view, position, id);
            }
        });
        popup.show();
    }
}
