/*
 * Plays one article as a single read-aloud track. Unlike the list and issue radios, it reports a
 * fixed item id rather than the current track's id.
 */
package com.evsanor.pressreader.android.radio.provider;

import com.evsanor.pressreader.android.reader.model.article.Article;

/** The radio for one article, read aloud. */
public class ArticleRadioProvider extends RadioProvider {
    private final String articleId;

    public ArticleRadioProvider(String articleId, Article article) {
        // With no id given, the article's own id is used.
        this.articleId = articleId != null ? articleId : article.getId();
        articles.add(toRadioArticle(article));
    }

    @Override
    public String getItemId() {
        return articleId;
    }

    @Override
    public String getTitle() {
        // The constructor adds exactly one track, so index 0 holds it.
        return articles.get(0).title;
    }

    @Override
    public String getSourceType() {
        return "article";
    }
}
