/*
 * Fills a given container with an article's media. bind clears the container and adds one
 * full-width picture when the article has an image. It loads that picture asynchronously with
 * Glide and returns the image views it made.
 */
package app.reader.android.core.smartflow.nativeflow.layout;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;

import app.client.android.shared.core.graphics.glide.models.image.ImageModel;
import io.reactivex.disposables.CompositeDisposable;

/** Shows an article's media in its place in the article's view. */
public class ArticleMediaController {
    public final CompositeDisposable disposables = new CompositeDisposable();
    private final ViewGroup container;

    public ArticleMediaController(ViewGroup container) {
        this.container = container;
    }

    /** Puts the article's picture in the container, loaded from the server, and gives its views. */
    public List<ImageView> bind(Article article) {
        // Clearing first lets bind be called again on the same container without stacking
        // pictures.
        container.removeAllViews();
        List<ImageView> images = new ArrayList<>();
        // With no image the container is left empty and the returned list is empty.
        if (article.image != null) {
            ImageView image = new ImageView(container.getContext());
            image.setAdjustViewBounds(true);
            container.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The image model is built with the screen's pixel width rather than the container's
            // width.
            Glide.with(container).load(new ImageModel(article.image, container.getResources().getDisplayMetrics().widthPixels)).into(image);
            images.add(image);
        }
        return images;
    }
}
