/*
 * Writes each analytics call as a debug line under the tag Analytics and does nothing else. The
 * Activity arguments are never read. Null article, collection and report arguments print as null
 * or 0 instead of failing. The source given to trackSession and the event given to trackListening
 * must not be null, because their fields are read directly.
 */
package app.client.mobile.common.core.analytics;

import android.util.Log;

import android.app.Activity;

import com.evsanor.pressreader.android.core.analytics.timing.events.ListeningEvent;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection;

import app.modules.shared.core.services.analytics.sessions.reports.ArticleViewReport;
import app.modules.shared.core.services.analytics.sessions.reports.ScreenSource;
import app.modules.shared.core.services.analytics.types.AnalyticsAction;
import app.modules.shared.core.services.analytics.types.AnalyticsEvent;
import app.modules.shared.core.services.analytics.types.AnalyticsScreen;
import app.reader.android.core.data.analytics.search.SearchOrigin;

/** Analytics stand-in: the analytics service cannot be had here, so what it is told is logged. */
public class AnalyticsTracker {

    public void trackScreen(String screen) {
        Log.d("Analytics", "screen " + screen);
    }

    public void onMyLibraryShown(Activity activity) {
        Log.d("Analytics", "screen my library");
    }

    public void track(AnalyticsEvent event, AnalyticsAction action, AnalyticsScreen screen) {
        Log.d("Analytics", event + " " + action + " " + screen);
    }

    public void trackSearch(Activity activity, String text, SearchOrigin origin) {
        Log.d("Analytics", "search " + text + " from " + origin);
    }

    public void trackCollectionOpened(Activity activity, Collection collection) {
        // A null collection logs "collection null" rather than throwing.
        Log.d("Analytics", "collection " + (collection != null ? collection.id : null));
    }

    public void trackArticleNavigation(String how, String direction, Article article, boolean inIssue) {
        Log.d("Analytics", "article " + how + " " + direction + " " + (article != null ? article.getId() : null));
    }

    public void trackArticleView(Activity activity, Article article) {
        Log.d("Analytics", "article view " + (article != null ? article.getId() : null));
    }

    public void trackSession(ScreenSource source, ArticleViewReport report, long millis) {
        // A null report counts as 0 articles; source.name is read without a check.
        Log.d("Analytics", "session " + source.name + " " + millis + " ms, " + (report != null ? report.size() : 0) + " articles");
    }

    public void trackListening(ListeningEvent event) {
        for (ListeningEvent.Item item : event.items) {
            // progress is taken as a fraction and rounded to a whole percent: 0.426 prints as 43
            // %.
            Log.d("Analytics", "listened " + item.sourceType + " " + item.id + " " + Math.round(item.progress * 100) + " %");
        }
    }
}
