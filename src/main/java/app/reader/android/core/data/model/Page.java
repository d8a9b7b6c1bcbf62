package app.reader.android.core.data.model;

import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;

/** A page of an issue and the articles on it. */
public class Page {
    public final int number;
    public String issueId;
    public final List<Article> articles = new ArrayList<>();

    public Page(int number) {
        this.number = number;
    }
}
