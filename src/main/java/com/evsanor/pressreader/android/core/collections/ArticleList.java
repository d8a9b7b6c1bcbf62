package com.evsanor.pressreader.android.core.collections;

import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.Collection;

/** Articles handed on together, in their order (a feed's or a list's, to be read aloud). */
public class ArticleList extends ArrayList<Article> {

    public ArticleList(Collection<? extends Article> articles) {
        super(articles);
    }
}
