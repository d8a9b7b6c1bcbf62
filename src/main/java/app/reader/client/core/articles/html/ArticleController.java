package app.reader.client.core.articles.html;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;

import java.util.List;
import java.util.Timer;

import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;
import app.reader.client.core.articles.ArticleSource;
import app.reader.client.core.auth.ActivityResultHandler;
import app.reader.client.core.data.articles.ArticleEntry;
import app.reader.client.core.images.server.LocalImageServer;
import app.reader.client.core.search.HistoryEntry;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Drives the local HTML text view in a WebView: runs its scripts and hears its callbacks. Its
 * members are those ArticleHtmlWebViewRoot uses; the HTML view's own issue fills them in.
 */
public class ArticleController {
    public static final String[] TOOLTIP_KEYS = {};

    public final WebView webView;
    public final ArticleSource source;
    public Flow.Mode mode;
    public Callbacks callbacks;
    public final Loader loader = new Loader();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable refreshRunnable = () -> { };
    public Runnable delayedRefresh;
    public Disposable loadSubscription = Disposables.disposed();
    public Timer timer;
    public PdfDocumentController pdfController;
    public LocalImageServer imageServer = new LocalImageServer();
    public ActivityResultHandler authHandler;
    public ArticleResultHandler resultHandler;
    public Article currentArticle;
    public Article article;
    public int historySize;
    public boolean active;
    public boolean paused;
    public boolean destroyed;
    public boolean refreshEnabled;
    public boolean frozen;
    public boolean shown;

    public ArticleController(WebView webView, ArticleSource source, Flow.Mode mode) {
        this.webView = webView;
        this.source = source;
        this.mode = mode;
    }

    public void runScript(String script) {
        if (!destroyed) {
            webView.evaluateJavascript(script, null);
        }
    }

    public void findText(String text, long delayMillis) {
        handler.postDelayed(() -> runScript("TextViewAPI.findText(" + org.json.JSONObject.quote(text) + ")"), delayMillis);
    }

    public void preload() {
        loader.ready = true;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void open(Flow.Mode mode, HistoryEntry entry) {
        this.mode = mode;
        if (entry.article != null) {
            this.article = entry.article;
            this.currentArticle = entry.article;
        }
    }

    public void handleCommand(String command) {
        runScript(command);
    }

    public void loadArticles(List<ArticleEntry> entries) {
    }

    /** Whether the HTML view's files are in place. */
    public static class Loader {
        public boolean ready;
    }

    /** The elements the page marks for hints. */
    public static class TooltipData {
    }

    /** What the HTML view tells the view that shows it. */
    public interface Callbacks {
        void openArticleDialog(Article article);

        void openService(HistoryEntry entry);

        void notifyShown();

        void notifyCancel();

        void notifyPageResumed();

        void notifyBack();

        void notifyClosed();

        void notifyEnabled(boolean enabled);

        void openLink(String url, String title);

        void showTooltips(TooltipData data);

        void updateStatus(String message, int code);

        void onPageMessage(String message);

        void adjustPosition(int top, int contentHeight);

        void onModeChanged(Flow.Mode mode);

        void updateTitle(String title, boolean isAvailable);

        void onArticleSelected(Article article);

        void onArticleInfo(Article article, ArticleShareDetails details);

        void scheduleRefresh(boolean delayed);
    }
}
