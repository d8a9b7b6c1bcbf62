package app.reader.client.core.articles.html;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.radio.RadioLauncher;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.client.android.shared.core.logging.Logger;
import app.core.shared.common.res.StringResources;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;
import app.reader.client.core.articles.ArticleSource;
import app.reader.client.core.auth.ActivityResultHandler;
import app.reader.client.core.data.articles.ArticleEntry;
import app.reader.client.core.data.storage.Storage;
import app.reader.client.core.images.server.LocalImageServer;
import app.reader.client.core.search.HistoryEntry;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Drives the local HTML text view (Storage.htmlDir's ftvhtmlmain.html) in a WebView: opens entries
 * in it (a search, a profile, an opinion, an article) with the content its source loads, runs its
 * TextViewAPI scripts once the page said it is ready, and hears the page through the jwindow
 * bridge: postMessage({name, args}) for its events, getResults(tag, json) for its answers.
 */
public class ArticleController {
    /** The page's elements that have a hint (data-tooltip), and the hint of each. */
    public static final String[] TOOLTIP_KEYS = {"open_article", "author_profile"};
    public static final int[] TOOLTIP_TEXTS = {R.string.tooltip_open_article, R.string.tooltip_author_profile};
    /** The request code of a sign-in that the page asked for. */
    public static final int SIGN_IN_REQUEST = 1984;

    public final WebView webView;
    public final ArticleSource source;
    public Flow.Mode mode;
    public Callbacks callbacks;
    public final Loader loader = new Loader();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Loads the page's top entry again, in its place. */
    public Runnable refreshRunnable = () -> {
        if (this.entry != null) {
            load(this.entry, true);
        }
    };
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
    public boolean shown;

    /** Scripts asked for before the page was ready; they run once it is. */
    private final List<String> pendingScripts = new ArrayList<>();
    /** The articles the page was given, by id. */
    private final Map<String, Article> articles = new HashMap<>();
    private HistoryEntry entry;
    private Runnable findRunnable;
    private RadioLauncher radio;

    public ArticleController(WebView webView, ArticleSource source, Flow.Mode mode) {
        this.webView = webView;
        this.source = source;
        this.mode = mode;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "jwindow");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links leave the view: its host opens them.
                if (callbacks != null) {
                    callbacks.openLink(url, view.getTitle());
                }
                return true;
            }
        });
        try {
            imageServer.start();
        } catch (IOException e) {
            Logger.instance.error("ArticleController", e);
        }
    }

    public void runScript(String script) {
        if (destroyed) {
            return;
        }
        if (!active) {
            pendingScripts.add(script);
            return;
        }
        webView.evaluateJavascript(script, null);
    }

    /** Marks the text in the page once it has not changed for the delay. */
    public void findText(String text, long delayMillis) {
        handler.removeCallbacks(findRunnable);
        findRunnable = () -> runScript("TextViewAPI.findText(" + JSONObject.quote(text) + ")");
        handler.postDelayed(findRunnable, delayMillis);
    }

    /** Puts the HTML view's files in storage; a page asked for before they were there is loaded again. */
    public void preload() throws IOException {
        File file = new File(Storage.htmlDir.getDirectory(), Storage.htmlDir.htmlFileName);
        boolean missing = !file.exists();
        File copy = new File(file.getPath() + ".new");
        file.getParentFile().mkdirs();
        try (InputStream in = App.instance.getResources().openRawResource(R.raw.ftvhtmlmain)) {
            Files.write(copy.toPath(), JsonRequestHelper.readAll(in));
        }
        if (!copy.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        loader.ready = true;
        if (missing) {
            handler.post(() -> {
                if (!destroyed) {
                    webView.reload();
                }
            });
        }
    }

    public void setFrozen(boolean frozen) {
        if (frozen) {
            webView.onPause();
        } else {
            webView.onResume();
        }
    }

    public void setShown(boolean shown) {
        this.shown = shown;
        if (shown && active && callbacks != null) {
            callbacks.notifyShown();
        }
    }

    /** Opens an entry in the page, on top of its history. */
    public void open(Flow.Mode mode, HistoryEntry entry) {
        this.mode = mode;
        if (entry.article != null) {
            this.article = entry.article;
            this.currentArticle = entry.article;
            articles.put(entry.article.getId(), entry.article);
        }
        if (callbacks != null) {
            callbacks.onModeChanged(mode);
        }
        load(entry, false);
    }

    /** Loads an entry's content and opens it in the page, on top of its history or in place of its top entry. */
    private void load(HistoryEntry entry, boolean replace) {
        this.entry = entry;
        Flow.Mode mode = this.mode;
        loadSubscription.dispose();
        loadSubscription = source.load(mode, entry)
                .map(json -> json.put("mode", mode.name()).put("title", titleOf(mode, json)).putOpt("images", imageServer.getUrl()).put("replace", replace))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    keep(json.optJSONArray("articles"));
                    keep(new JSONArray().put(json.opt("article")));
                    runScript("TextViewAPI.open(" + json + ")");
                }, error -> callbacks.updateStatus(String.valueOf(error.getMessage()), -1));
    }

    private static String titleOf(Flow.Mode mode, JSONObject json) {
        if (mode == Flow.Mode.Search) {
            return App.instance.context.getString(StringResources.search_results);
        } else if (json.has("profile")) {
            return json.optJSONObject("profile").optString("name");
        } else if (json.has("opinion")) {
            return json.optJSONObject("opinion").optString("userName");
        }
        return json.optJSONObject("article").optString("issueTitle");
    }

    private void keep(JSONArray list) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json != null && !articles.containsKey(json.optString("id"))) {
                articles.put(json.optString("id"), Article.fromJson(json, null));
            }
        }
    }

    /** A message of the page: {"name": ..., "args": [...]}; one the view does not know goes to its host. */
    public void handleCommand(String command) {
        if (destroyed || callbacks == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(command);
            JSONArray args = message.has("args") ? message.getJSONArray("args") : new JSONArray();
            switch (message.getString("name")) {
            case "ready":
                active = true;
                refreshEnabled = true;
                List<String> scripts = new ArrayList<>(pendingScripts);
                pendingScripts.clear();
                for (String script : scripts) {
                    runScript(script);
                }
                callbacks.notifyEnabled(true);
                setShown(shown);
                break;
            case "history":
                historySize = args.getInt(0);
                break;
            case "title":
                callbacks.updateTitle(args.getString(0), args.getBoolean(1));
                break;
            case "back":
                callbacks.notifyBack();
                break;
            case "cancel":
                callbacks.notifyCancel();
                break;
            case "article":
                currentArticle = articles.get(args.getString(0));
                callbacks.onArticleSelected(currentArticle);
                break;
            case "openArticle":
                callbacks.openArticleDialog(articles.get(args.getString(0)));
                break;
            case "openProfile":
                open(Flow.Mode.Profile, HistoryEntry.create(args.getString(0), args.optString(1, null)));
                break;
            case "listen":
                listen(args);
                break;
            case "createOpinion":
                createOpinion(command, args.getString(0), args.getString(1));
                break;
            default:
                callbacks.onPageMessage(command);
            }
        } catch (JSONException e) {
            callbacks.onPageMessage(command);
        }
    }

    /** The page's answer to a script that asked for it; the tag names the question. */
    private void onResults(String tag, String result) {
        if (destroyed || callbacks == null) {
            return;
        }
        try {
            if ("getTooltipElements".equals(tag)) {
                callbacks.showTooltips(new TooltipData(new JSONArray(result)));
            } else if ("updateActiveControl".equals(tag)) {
                JSONObject position = new JSONObject(result);
                callbacks.adjustPosition(position.getInt("top"), position.getInt("height"));
            }
        } catch (JSONException e) {
            callbacks.onPageMessage(result);
        }
    }

    /** The radio reads the page's articles (by id) aloud. */
    private void listen(JSONArray ids) throws JSONException {
        List<Article> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(articles.get(ids.getString(i)));
        }
        if (radio == null) {
            radio = new RadioLauncher(ContextUtils.getActivity(webView.getContext()));
            disposables.add(Disposables.fromAction(radio::disconnect));
        }
        radio.listen(list, null);
    }

    /** Posts the user's opinion on an article, then refreshes the page; a sign-in comes first. */
    private void createOpinion(String command, String articleId, String text) {
        Service service = Clock.getCurrentService();
        if (service.isAnonymous()) {
            authHandler = (requestCode, resultCode, data) -> {
                if (requestCode == SIGN_IN_REQUEST) {
                    authHandler = null;
                    if (resultCode == Activity.RESULT_OK) {
                        handleCommand(command);
                    }
                }
            };
            App.instance.contextUtils.openSignIn(ContextUtils.getRouter(webView.getContext()), new Bundle(), SIGN_IN_REQUEST);
            return;
        }
        disposables.add(new JsonRequestHelper(service, "opinions/Create").param("article", articleId)
                .execute(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> callbacks.scheduleRefresh(false), error -> callbacks.updateStatus(String.valueOf(error.getMessage()), -1)));
    }

    public void loadArticles(List<ArticleEntry> entries) {
    }

    /** The page's side of the bridge (jwindow in its scripts); its calls come on the WebView's thread. */
    public class Bridge {
        @JavascriptInterface
        public void postMessage(String message) {
            handler.post(() -> handleCommand(message));
        }

        @JavascriptInterface
        public void getResults(String tag, String result) {
            handler.post(() -> onResults(tag, result));
        }
    }

    /** Whether the HTML view's files are in place. */
    public static class Loader {
        public volatile boolean ready;
    }

    /** The elements the page marks for hints: key and place, in the page's CSS pixels. */
    public static class TooltipData {
        public final List<JSONObject> elements = new ArrayList<>();

        public TooltipData() {
        }

        public TooltipData(JSONArray json) {
            for (int i = 0; i < json.length(); i++) {
                elements.add(json.optJSONObject(i));
            }
        }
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
