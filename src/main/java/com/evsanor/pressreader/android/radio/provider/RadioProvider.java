package com.evsanor.pressreader.android.radio.provider;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.radio.event.RadioTrackEvent;
import com.evsanor.pressreader.android.radio.model.RadioArticle;
import com.evsanor.pressreader.android.radio.model.RadioContentUpdate;
import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.ArrayList;
import java.util.List;

import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModel;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * What the radio plays: a list of tracks and the current one. It asks for tracks on trackEvents,
 * hands their artwork on images, and tells on contentUpdates when its tracks become known.
 */
public abstract class RadioProvider {
    /** Articles that may be heard before the issue is bought. */
    public static final int FREE_ARTICLE_LIMIT = 3;
    /** An article counts as heard after this many seconds. */
    public static final int MIN_LISTEN_SECONDS = 5;

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final PublishSubject<RadioTrackEvent> trackEvents = PublishSubject.create();
    public final PublishSubject<Bitmap> images = PublishSubject.create();
    public final PublishSubject<RadioContentUpdate> contentUpdates = PublishSubject.create();
    public final List<RadioArticle> articles = new ArrayList<>();
    public int index;
    private final List<String> listenedArticleIds = new ArrayList<>();

    /** Asks for the current track, and its artwork if it has none yet. */
    public void playCurrent() {
        if (index < articles.size()) {
            RadioArticle article = articles.get(index);
            trackEvents.onNext(new RadioTrackEvent(index, article));
            if (article.image == null && article.cover != null) {
                disposables.add(Single.fromCallable(() -> Glide.with(App.instance.context).asBitmap().load(article.cover).submit().get())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(images::onNext, error -> {
                }));
            }
        }
    }

    public void next() {
        if (index + 1 < articles.size()) {
            index++;
            playCurrent();
        }
    }

    /** The track before; at the first one, the first one again from its start. */
    public void previous() {
        if (index > 0) {
            index--;
            playCurrent();
        } else if (!articles.isEmpty()) {
            trackEvents.onNext(new RadioTrackEvent(-1, articles.get(0)));
        }
    }

    /** The current track played to its end: the next one follows; after the last nothing more plays. */
    public void stop() {
        next();
    }

    public void release() {
        disposables.clear();
    }

    public boolean isListenThresholdReached(int position) {
        return position >= getMinListenSeconds() * 1000L;
    }

    /** The articles heard so far (beyond the threshold). */
    public List<String> getListenedArticleIds() {
        return listenedArticleIds;
    }

    public int getFreeArticleLimit() {
        return FREE_ARTICLE_LIMIT;
    }

    public int getMinListenSeconds() {
        return MIN_LISTEN_SECONDS;
    }

    /** Whether the tracks are texts read aloud rather than recordings. */
    public boolean isTextToSpeech() {
        return true;
    }

    public String getLanguage() {
        return articles.isEmpty() ? null : articles.get(0).language;
    }

    public abstract String getItemId();

    public abstract String getTitle();

    /** What kind of source is heard: issue, article or articles. */
    public abstract String getSourceType();

    /** A track that reads the article aloud, with its issue's cover as artwork. */
    static RadioArticle toRadioArticle(Article article) {
        RadioArticle track = new RadioArticle();
        track.id = article.getId();
        track.title = article.title;
        track.artist = article.author;
        track.text = article.text;
        track.language = article.language;
        if (article.issue != null) {
            track.album = article.issue.title;
            if (article.issue.cid != null && article.issue.date != null) {
                track.cover = new ThumbnailModel(article.issue.getIssueId(), 256);
            }
        }
        return track;
    }

    static String serverUrl(String request) {
        return App.instance.getSettings().getServerUrl() + request;
    }
}
