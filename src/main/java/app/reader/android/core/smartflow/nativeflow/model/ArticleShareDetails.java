package app.reader.android.core.smartflow.nativeflow.model;

/** What is shared of an article: its title and a link to it. */
public class ArticleShareDetails {
    public final String title;
    public final String url;

    public ArticleShareDetails(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
