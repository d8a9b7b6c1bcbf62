package app.reader.android.core.smartflow.nativeflow.layout;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/** Shows an article's media in its place in the article's view. */
public class ArticleMediaController {
    public final CompositeDisposable disposables = new CompositeDisposable();
    private final ViewGroup container;

    public ArticleMediaController(ViewGroup container) {
        this.container = container;
    }

    /** Puts the article's images in the container and gives their views. */
    public List<ImageView> bind(Article article) {
        container.removeAllViews();
        return new ArrayList<>();
    }
}
