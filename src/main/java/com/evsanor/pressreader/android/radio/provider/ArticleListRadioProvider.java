package com.evsanor.pressreader.android.radio.provider;

import com.evsanor.pressreader.android.core.collections.ArticleList;
import com.evsanor.pressreader.android.reader.model.article.Article;

/** The radio for a list of articles (a feed's), each with text read aloud in turn. */
public class ArticleListRadioProvider extends RadioProvider {

    public ArticleListRadioProvider(ArticleList list) {
        for (Article article : list) {
            if (article.isListenable()) {
                articles.add(toRadioArticle(article));
            }
        }
    }

    /** The current article's. */
    @Override
    public String getItemId() {
        return index < articles.size() ? articles.get(index).id : null;
    }

    @Override
    public String getTitle() {
        return index < articles.size() ? articles.get(index).title : null;
    }

    @Override
    public String getSourceType() {
        return "articles";
    }
}
