package com.evsanor.pressreader.android.radio.provider;

import android.net.Uri;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.radio.model.RadioArticle;
import com.evsanor.pressreader.android.radio.model.RadioContentUpdate;
import com.evsanor.pressreader.android.radio.model.RadioStartPosition;
import com.evsanor.pressreader.android.reader.model.article.Article;

import java.util.Date;

import app.reader.android.core.data.IssueRepository;
import app.reader.android.core.data.library.MyLibraryItem;
import app.reader.android.core.data.model.Page;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The radio for an issue: its articles in page order, from the start position. An issue with an
 * audio edition plays the recordings the server makes of its articles; any other has its
 * articles read aloud. The issue's layout comes from the library when the reader has it open,
 * else from the server (the tracks are then told on contentUpdates).
 */
public class IssueRadioProvider extends RadioProvider {
    private final String cid;
    private final Date date;
    private final RadioStartPosition start;
    private final boolean audio;
    private MyLibraryItem issue;

    public IssueRadioProvider(MyLibraryItem libraryIssue, Service service, String cid, Date date, RadioStartPosition start) {
        this.cid = cid;
        this.date = date;
        this.start = start;
        this.audio = libraryIssue != null && libraryIssue.audio;
        if (libraryIssue != null && libraryIssue.layout != null) {
            setIssue(libraryIssue);
        } else {
            disposables.add(new IssueRepository().openIssue(service, cid, date).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
                setIssue(item);
                contentUpdates.onNext(new RadioContentUpdate(articles));
            }, contentUpdates::onError));
        }
    }

    private void setIssue(MyLibraryItem item) {
        issue = item;
        int startIndex = -1;
        for (Page page : item.layout.getPages()) {
            for (Article article : page.articles) {
                if (!audio && !article.isListenable()) {
                    continue;
                }
                RadioArticle track = toRadioArticle(article);
                track.album = item.title;
                if (audio) {
                    track.uri = serverUrl("radio/Audio") + "?issue=" + Uri.encode(item.getIssueId()) + "&article=" + Uri.encode(track.id);
                }
                if (startIndex < 0 && (start.articleId != null ? start.articleId.equals(track.id) : page.number >= start.page)) {
                    startIndex = articles.size();
                }
                articles.add(track);
            }
        }
        index = Math.max(startIndex, 0);
    }

    @Override
    public boolean isTextToSpeech() {
        return !audio;
    }

    @Override
    public String getItemId() {
        return (issue != null ? issue : new MyLibraryItem(null, cid, date, null)).getIssueId();
    }

    @Override
    public String getTitle() {
        return issue != null ? issue.title : null;
    }

    @Override
    public String getSourceType() {
        return "issue";
    }
}
