package com.evsanor.pressreader.android.reading.nativeflow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;

import app.client.android.shared.core.graphics.glide.pages.image.PageImageModel;
import app.reader.android.core.data.model.Page;

/** A small picture of the page the reader is on; it slides to the next page forward or back. */
public class AnimatedPagePreview extends FrameLayout {
    public PdfDocumentController pdfController;
    public int pageNumber;
    private final TextView label;
    private final ImageView image;

    public AnimatedPagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.page_preview, this);
        label = findViewById(R.id.page_label);
        image = findViewById(R.id.page_image);
    }

    public void setPdfDocumentController(PdfDocumentController pdfController) {
        this.pdfController = pdfController;
    }

    /** Shows the article's page; animate slides it in from the side it comes from. */
    public void show(Article article, Page page, boolean forward, boolean animate) {
        showPage(page.issueId, page.number, forward, animate);
    }

    /** Moves to the page of the article; close fades the preview out once it is there. */
    public void animateTo(Article article, String title, boolean forward, boolean close) {
        showPage(article.issue.getIssueId(), article.page.number, forward, true);
        if (close) {
            animateVisibility(GONE, 500, 1, 0);
        }
    }

    private void showPage(String issueId, int number, boolean forward, boolean animate) {
        pageNumber = number;
        label.setText(getContext().getString(R.string.page_number, number));
        Glide.with(this).load(new PageImageModel(issueId, number, getResources().getDisplayMetrics().widthPixels / 4)).into(image);
        animate().cancel();
        setAlpha(1);
        setVisibility(VISIBLE);
        if (animate) {
            setTranslationX(forward ? getWidth() : -getWidth());
            animate().translationX(0).setDuration(300).start();
        }
    }

    /** Fades from one alpha to another over the duration, then takes the visibility. */
    public void animateVisibility(int visibility, long duration, float fromAlpha, float toAlpha) {
        setAlpha(fromAlpha);
        animate().alpha(toAlpha).setDuration(duration).withEndAction(() -> setVisibility(visibility)).start();
    }
}
