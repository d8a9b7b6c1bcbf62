/*
 * Toolbar of an article pager offering listen, share, comments, translate and text size. `bind`
 * decides which tools are visible for the given article and routes each click to one `Listener`
 * method. The `onlineFeed` and `service` arguments are not read by the code shown.
 */
package com.evsanor.pressreader.android.reading.nativeflow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;

/** The article pager's tools: listen, share, comments, translate and text size. */
public class ArticleToolsBlock extends LinearLayout {

    /**
     * Inflated into this layout itself, so the tool ids are found directly on it.
     */
    public ArticleToolsBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_tools_block, this);
    }

    /** Wires the tools for the article; listen needs text and speech on, translate other languages. */
    public void bind(Article article, boolean onlineFeed, Service service, Listener listener) {
        View listen = findViewById(R.id.tools_listen);
        // Listen shows only when the article is listenable and speech is enabled in the app's
        // settings; otherwise it is gone.
        listen.setVisibility(article.isListenable() && App.instance.speechSettings().isEnabled() ? VISIBLE : GONE);
        listen.setOnClickListener(v -> listener.onListenClick());
        findViewById(R.id.tools_share).setOnClickListener(v -> listener.onShareClick());
        findViewById(R.id.tools_comments).setOnClickListener(v -> listener.onCommentsClick());
        View translate = findViewById(R.id.tools_translate);
        // Translate is hidden unless the article lists at least one translation.
        translate.setVisibility(article.translations.length > 0 ? VISIBLE : GONE);
        translate.setOnClickListener(v -> listener.onTranslateClick());
        // The text-size click passes the tapped button itself to the listener.
        findViewById(R.id.tools_font).setOnClickListener(listener::onTextButtonClick);
    }

    /**
     * Receives the tool clicks; the caller implements each action.
     */
    public interface Listener {
        void onListenClick();

        void onShareClick();

        void onCommentsClick();

        void onTranslateClick();

        void onTextButtonClick(View textButton);
    }
}
