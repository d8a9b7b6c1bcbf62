package com.evsanor.pressreader.android.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evsanor.pressreader.android.R;

import app.reader.android.core.search.SearchQuery;
import app.reader.android.core.smartflow.SmartFlowView;
import app.reader.client.core.search.SearchController;

/**
 * The search box: a text field that submits on the keyboard's search key, a back arrow while it
 * is in use, and a tint over the screen behind it. A submitted query goes to the query listener,
 * or else to its controller's listener, or else to the smart flow view the box searches in.
 */
public class SearchView extends LinearLayout {
    private final EditText textView;
    private final View backView;
    private final SearchController controller = new SearchController();
    private OnQueryTextListener queryTextListener;
    private Listener listener;
    private View smartFlowView;
    private View tintView;
    private boolean iconifiedByDefault = true;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this);
        textView = findViewById(R.id.search_text);
        backView = findViewById(R.id.search_back);
        textView.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                submit();
                return true;
            }
            return false;
        });
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            backView.setVisibility(hasFocus ? VISIBLE : GONE);
            if (tintView != null) {
                tintView.setVisibility(hasFocus ? VISIBLE : GONE);
            }
        });
        backView.setOnClickListener(v -> {
            collapse();
            if (listener != null) {
                listener.onBack();
            }
        });
        findViewById(R.id.search_icon).setOnClickListener(v -> {
            textView.setVisibility(VISIBLE);
            textView.requestFocus();
        });
    }

    private void submit() {
        String text = textView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        boolean handled = queryTextListener != null && queryTextListener.onQueryTextSubmit(text) || controller.search(text);
        if (!handled && smartFlowView instanceof SmartFlowView) {
            ((SmartFlowView) smartFlowView).search(new SearchQuery(text));
        }
        hideKeyboard();
    }

    public void setSmartFlowView(View smartFlowView) {
        this.smartFlowView = smartFlowView;
    }

    /** The tint over the screen behind the box, shown while the box is in use. */
    public View createTintView() {
        tintView = new View(getContext());
        tintView.setBackgroundResource(R.color.shadow);
        tintView.setVisibility(GONE);
        tintView.setOnClickListener(v -> collapse());
        return tintView;
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    /** Puts the text in the box; submit also submits it. */
    public void setQuery(String query, boolean submit) {
        textView.setText(query);
        if (submit) {
            submit();
        }
    }

    /** Iconified, the box shows its icon alone until the icon is clicked. */
    public void setIconifiedByDefault(boolean iconified) {
        iconifiedByDefault = iconified;
        textView.setVisibility(iconified && textView.length() == 0 ? GONE : VISIBLE);
    }

    /** Leaves the box: no focus, no keyboard, and back to its icon when it is iconified. */
    public void collapse() {
        textView.clearFocus();
        hideKeyboard();
        if (iconifiedByDefault) {
            textView.setVisibility(GONE);
        }
    }

    /** Leaves the box; clear also empties it, and notify tells the listener that the user went back. */
    public void close(boolean clear, boolean notify) {
        if (clear) {
            textView.setText(null);
        }
        collapse();
        if (notify && listener != null) {
            listener.onBack();
        }
    }

    /** Shows the box at rest again: its icon alone when iconified and empty, else its text field. */
    public void refresh() {
        setIconifiedByDefault(iconifiedByDefault);
    }

    /** The view that drops down over the screen while the box is in use: its tint. */
    public View getDropDownView() {
        return tintView != null ? tintView : createTintView();
    }

    /** Whether the box is in use: its text field has the focus. */
    public boolean isInUse() {
        return textView.hasFocus();
    }

    public EditText getTextView() {
        return textView;
    }

    public SearchController getController() {
        return controller;
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public interface OnQueryTextListener {
        /** True when the listener handled the query. */
        boolean onQueryTextSubmit(String query);
    }

    public interface Listener {
        void onBack();
    }
}
