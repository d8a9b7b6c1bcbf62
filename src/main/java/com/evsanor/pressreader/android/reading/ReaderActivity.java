/*
 * Hosts the reading flow and chooses what it shows from the launch intent. A shared article or
 * issue extras load the issue first, then start the flow in SmartFlow mode; anything else starts
 * the flow at once in the named mode. After an issue loads, its extras are kept and sent with
 * every radio navigation event. Those events are heard only between onResume and onPause. Closing
 * the flow, or a content change that leaves it hidden, finishes the activity.
 */
package com.evsanor.pressreader.android.reading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Conductor;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.radio.RadioLauncher;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;
import com.evsanor.pressreader.android.util.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;
import app.modules.shared.core.services.events.NavigationEvent;
import app.reader.android.core.BaseActivity;
import app.reader.android.core.data.IssueRepository;
import app.reader.android.core.smartflow.SmartFlowArgs;
import app.reader.android.core.smartflow.model.Flow;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The reader: shows NativeSmartFlow. An issue (extras issue_cid, issue_date yyyyMMdd,
 * issue_service_name, and issue_article_id to open one of its articles; or an article handed
 * over as a shared object) opens in its text view; otherwise the extra "mode" (a Flow.Mode name,
 * TopNews by default) starts the flow as its init says, with the feed of "feed_id".
 */
public class ReaderActivity extends BaseActivity {
    public NativeSmartFlow smartFlow;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** The listen actions of the reader in front start the radio: the open issue's, or the article or list they name. */
    public final RadioLauncher radio = new RadioLauncher(this);
    /**
     * Null until an issue has loaded, so radio requests in feed mode, or before the load ends,
     * carry null extras.
     */
    private Bundle issueExtras;
    /**
     * Subscribed in onResume and disposed in onPause, so only a resumed reader answers radio
     * requests.
     */
    private Disposable radioRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_activity);
        // Dialog controllers go into the reader_dialogs container, and back presses try this
        // router before the flow.
        router = Conductor.attachRouter(this, findViewById(R.id.reader_dialogs), savedInstanceState);
        smartFlow = findViewById(R.id.smart_flow);
        smartFlow.setListener(new ArticleHtmlWebViewRoot.SmartFlowListener() {
            @Override
            public void onClosed() {
                finish();
            }

            @Override
            public void onContentChanged() {
                if (smartFlow.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }

            @Override
            public void onArticleChanged(Article article) {
            }
        });
        // Runs after the listener is set, so the flow's close and content callbacks work from the
        // first init.
        open(getIntent());
    }

    private void open(Intent intent) {
        ViewGroup parent = findViewById(R.id.reader_root);
        SmartFlowArgs args = new SmartFlowArgs();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // The object is taken out of the shared store, so it is handed over only once.
        Object shared = App.instance.contextUtils.sharedObjects.remove(extras.getInt("shared_object_key", -1));
        // A shared Article wins over issue extras; its issue supplies the cid, date and service
        // name.
        if (shared instanceof Article) {
            Article article = (Article) shared;
            openIssue(args, parent, article.issue.cid, article.getIssueDate(), article.issue.serviceName, article.getId());
        } else if (extras.containsKey("issue_cid")) {
            // The date extra is parsed as yyyyMMdd; a missing or unparsable value becomes null.
            openIssue(args, parent, extras.getString("issue_cid"), parseDate(extras.getString("issue_date")),
                    extras.getString("issue_service_name"), extras.getString("issue_article_id"));
        } else {
            args.feedId = extras.getString("feed_id");
            // Flow.Mode.valueOf throws IllegalArgumentException for a name that matches no
            // constant.
            smartFlow.init(Flow.Mode.valueOf(extras.getString("mode", Flow.Mode.TopNews.name())), parent, args);
        }
    }

    /** Opens the issue (issue/Layout) in the text view, then the named article of it, once listed. */
    private void openIssue(SmartFlowArgs args, ViewGroup parent, String cid, Date date, String serviceName, String articleId) {
        Service service = App.instance.getServiceManager().getService(serviceName);
        disposables.add(new IssueRepository().openIssue(service, cid, date).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
            args.myLibraryItem = item;
            // The extras use the loaded item's own values and its date formatted as yyyyMMdd in
            // the US locale; they are later passed to radio.listen.
            issueExtras = App.instance.contextUtils.getIssueExtras(item.title, item.cid, item.formatDate("yyyyMMdd", Locale.US), item.serviceName, false);
            smartFlow.init(Flow.Mode.SmartFlow, parent, args);
            // The flow starts with no particular article; a named one is shown once the adapter
            // has listed the issue's articles.
            smartFlow.showArticle(null);
            if (articleId != null) {
                openWhenListed(articleId);
            }
        }, error -> {
            // A failed load shows a connection error and closes the reader, since there is nothing
            // to show.
            Toast.makeText(this, R.string.error_problem_internet_connection, Toast.LENGTH_LONG).show();
            finish();
        }));
    }

    private void openWhenListed(String articleId) {
        // The flow's last child is taken as the list view whose adapter receives the issue's
        // articles.
        FlowBlockAdapter adapter = ((FlowBlockListView) smartFlow.getChildAt(smartFlow.getChildCount() - 1)).adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The observer removes itself on its first change, so the search for the article
                // runs once.
                adapter.unregisterAdapterDataObserver(this);
                for (Article article : adapter.source.articles) {
                    if (article.getId().equals(articleId)) {
                        smartFlow.showArticle(article);
                    }
                }
            }
        });
    }

    private static Date parseDate(String date) {
        try {
            // A null input skips parsing; a new formatter is made on each call.
            return date == null ? null : new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities the flow started are passed on to it.
        smartFlow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open dialog takes the back press first; only otherwise does the flow step back.
        if (!router.handleBack()) {
            smartFlow.goBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        radioRequests.dispose();
        smartFlow.onHostPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each radio navigation event goes to the launcher with its data and the current issue
        // extras.
        radioRequests = EventBus.instance.observe(NavigationEvent.class).filter(event -> event.target == NavigationEvent.Target.Radio)
                .subscribe(event -> radio.listen(event.data, issueExtras));
        smartFlow.onHostResume();
    }

    @Override
    protected void onDestroy() {
        // The issue loads are cancelled and the radio disconnected before the flow is released.
        // The superclass is destroyed last.
        disposables.dispose();
        radio.disconnect();
        smartFlow.release();
        smartFlow.onHostDestroy();
        super.onDestroy();
    }
}
