/*
 * Lists an article's comments on a screen of the flow and wraps the form that adds one. The
 * constructor wires the form's `onAdded` callback and starts the first load. Each load replaces
 * the rows with the server's current list. Both this view's requests and the form's requests are
 * cancelled when the view leaves the window.
 */
package com.evsanor.pressreader.android.reading.nativeflow.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;

import org.json.JSONArray;
import org.json.JSONObject;

import app.reader.android.core.smartflow.nativeflow.FlowHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/** An article's comments (comments/List) on a screen of the flow, with the form to add one. */
public class AddCommentViewFlow extends FrameLayout {
    public final AddCommentView commentForm;
    public final Article article;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final LinearLayout list;

    public AddCommentViewFlow(Context context, Article article, String blockId, FlowHelper helper) {
        super(context);
        this.article = article;
        LayoutInflater.from(context).inflate(R.layout.comments_flow, this);
        ((TextView) findViewById(R.id.title)).setText(article.title);
        // The back button casts the parent to NativeSmartFlow, so this view must be added directly
        // to one; any other parent throws ClassCastException on click.
        findViewById(R.id.dialog_back).setOnClickListener(v -> ((NativeSmartFlow) getParent()).goBack());
        list = findViewById(R.id.comments);
        commentForm = findViewById(R.id.add_comment_view);
        commentForm.articleId = article.getId();
        // After a comment is added, the new count is stored on the shared article, passed to the
        // flow's listener, and the list is fetched again so the new comment appears.
        commentForm.onAdded = count -> {
            article.commentCount = count;
            helper.listener.onCommentsChanged(article.getId(), count);
            load();
        };
        load();
    }

    /**
     * Fetches comments/List for the article and builds the rows on the main thread; on error the
     * old rows stay and nothing is reported.
     */
    private void load() {
        disposables.add(new JsonRequestHelper(Clock.getCurrentService(), "comments/List").param("article", article.getId()).execute()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
                    // Clearing first keeps a reload from appending duplicates of rows already
                    // shown.
                    list.removeAllViews();
                    JSONArray comments = json.getJSONArray("comments");
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        // A missing userName or text prints as an empty string, so a row may read
                        // ": hello".
                        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.article_paragraph, list, false);
                        row.setText(comment.optString("userName") + ": " + comment.optString("text"));
                        list.addView(row);
                    }
                }, error -> { }));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // `clear` cancels pending requests but leaves the composites usable, so a view that is
        // attached again can still load.
        disposables.clear();
        commentForm.disposables.clear();
    }
}
