package app.reader.client.core.data.articles;

/** An article the HTML view is to list, by id. */
public class ArticleEntry {
    public final String articleId;

    public ArticleEntry(String articleId) {
        this.articleId = articleId;
    }
}
