package app.reader.android.core.data.model;

/** The button an article card shows to open the article. */
public class ArticleButton {
    public final String title;

    public ArticleButton(String title) {
        this.title = title;
    }
}
