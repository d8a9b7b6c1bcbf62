/*
 * Collects a comment's text and an optional picture and posts them to comments/Add for the article
 * in articleId. The attach button asks the host activity to pick an image with request 30001; the
 * host must pass the chosen Uri back through attachImage. A successful post clears the form and
 * passes the new comment count to onAdded. Pending posts sit in disposables for the owner to
 * clear.
 */
package com.evsanor.pressreader.android.reading.nativeflow.comments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.locator.ServiceLocator;

import java.nio.charset.StandardCharsets;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The form of a new comment: its text and a picture picked for it (request 30001). Sending needs
 * a signed-in user; an anonymous one is sent to sign in first.
 */
public class AddCommentView extends LinearLayout {
    public final CompositeDisposable disposables = new CompositeDisposable();
    public Uri image;
    /** Run with the comments count after a comment was added. */
    public java.util.function.IntConsumer onAdded;
    public String articleId;
    private EditText textView;
    private TextView imageView;

    public AddCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.comment_text);
        imageView = findViewById(R.id.comment_image);
        // The picker is started from the activity behind this view's context, so that activity
        // receives the result.
        findViewById(R.id.comment_attach).setOnClickListener(v -> ContextUtils.getActivity(getContext())
                .startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 30001));
        findViewById(R.id.comment_send).setOnClickListener(v -> send());
    }

    public void attachImage(Uri uri) {
        image = uri;
        // Only the Uri's last path segment is shown as the picture's label.
        imageView.setText(uri.getLastPathSegment());
    }

    /** Back first closes the keyboard and leaves the form; true when it did. */
    public boolean handleBack() {
        // Back is taken only while the text field has focus; otherwise the caller handles it.
        if (textView.hasFocus()) {
            textView.clearFocus();
            return true;
        }
        return false;
    }

    private void send() {
        Service service = Clock.getCurrentService();
        // An anonymous user is sent to sign in (request 20004) and nothing is posted; the typed
        // text stays in the field.
        if (service.isAnonymous()) {
            Bundle bundle = new Bundle();
            bundle.putInt("back_command", 0);
            ServiceLocator.instance.pageController.openSignIn(ContextUtils.getRouter(getContext()), bundle, 20004);
            return;
        }
        String text = textView.getText().toString().trim();
        // Text that is empty after trimming, such as only spaces, is not sent.
        if (text.isEmpty()) {
            return;
        }
        JsonRequestHelper request = new JsonRequestHelper(service, "comments/Add").param("article", articleId);
        if (image != null) {
            // Only the picture's last path segment is sent, as a parameter; the post carries no
            // image bytes.
            request.param("image", image.getLastPathSegment());
        }
        // The text is the request body, UTF-8 encoded as text/plain. On error nothing happens, so
        // the form keeps its text and picture for another try.
        disposables.add(request.execute(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8")
                .observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
                    textView.setText("");
                    image = null;
                    imageView.setText("");
                    // The new count is the length of the "comments" array in the answer.
                    onAdded.accept(json.getJSONArray("comments").length());
                }, error -> { }));
    }
}
