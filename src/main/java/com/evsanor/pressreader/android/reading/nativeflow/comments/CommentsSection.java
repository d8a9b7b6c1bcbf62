/*
 * Text link at the foot of an article showing its comment count; clicking it runs the caller's
 * action.
 */
package com.evsanor.pressreader.android.reading.nativeflow.comments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.reader.model.article.Article;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/** The foot of an article: how many comments it has (comments/List); a click opens them. */
public class CommentsSection extends AppCompatTextView {
    public final CompositeDisposable disposables = new CompositeDisposable();

    public CommentsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Article article, CompositeDisposable commentsDisposables, Runnable onClick) {
        // Shows the count already cached on the article, then corrects it when the server answers.
        setText(getContext().getString(R.string.comments_count, article.commentCount));
        setOnClickListener(v -> onClick.run());
        // The request joins the caller's composite, so the caller owns its cancellation. Errors
        // are ignored, and the cached count stays.
        commentsDisposables.add(new JsonRequestHelper(Clock.getCurrentService(), "comments/List").param("article", article.getId())
                .execute().observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
                    // The count is the length of the returned array, for example 3 comments gives
                    // 3. It is written back to the article so other views reading `commentCount`
                    // agree.
                    article.commentCount = json.getJSONArray("comments").length();
                    setText(getContext().getString(R.string.comments_count, article.commentCount));
                }, error -> { }));
    }
}
