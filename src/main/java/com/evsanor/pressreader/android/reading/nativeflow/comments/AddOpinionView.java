/*
 * Form for writing a new opinion and sending it to the server. `init` must run once the layout is
 * inflated, before `publish`, because it is what finds the text field. `publish` posts the text
 * and hands the created opinion to `listener`.
 */
package com.evsanor.pressreader.android.reading.nativeflow.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;

import java.nio.charset.StandardCharsets;

import app.reader.android.core.opinion.CreateOpinionListener;
import app.reader.android.core.opinion.OpinionItem;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/** The form of a new opinion: its text, published by the signed-in user (opinions/Create). */
public class AddOpinionView extends LinearLayout {
    public CreateOpinionListener listener;
    public final CompositeDisposable disposables = new CompositeDisposable();
    private EditText textView;

    public AddOpinionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without this call `textView` stays null and `publish` throws.
     */
    public void init() {
        textView = findViewById(R.id.opinion_text);
        textView.requestFocus();
    }

    public void publish() {
        // Only whitespace means no request is sent and nothing is shown.
        String text = textView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The text is sent as a UTF-8 plain-text body, not as JSON. The "opinion" object of the
        // reply goes to `listener` on the main thread, so `listener` must be set before
        // publishing. Any failure shows the connection-problem toast.
        disposables.add(new JsonRequestHelper(Clock.getCurrentService(), "opinions/Create")
                .execute(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> listener.onOpinionCreated(new OpinionItem(json.getJSONObject("opinion"))),
                        error -> Toast.makeText(getContext(), R.string.error_problem_internet_connection, Toast.LENGTH_LONG).show()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending publish so its result never reaches a detached view or its listener.
        disposables.clear();
    }
}
