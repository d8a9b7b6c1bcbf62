package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.accounts.SignInActivity;
import com.evsanor.pressreader.android.accounts.payment.SubscriptionPlansActivity;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.PdfDocumentController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.reader.android.core.BaseActivity;
import app.reader.android.core.data.model.ArticleButton;
import app.reader.android.core.data.translation.model.TranslationLanguage;
import app.reader.android.core.smartflow.nativeflow.sources.FeedSource;

/** Finds the app's parts from a context and opens its screens. */
public class ContextUtils {

    /** Objects handed to a screen that is started by an intent, by the key its extras carry. */
    public final Map<Integer, Object> sharedObjects = new HashMap<>();
    private int nextKey = 1;

    /** The activity a context is or wraps, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The router of the activity a context belongs to; dialogs and screens are pushed on it. */
    public static Router getRouter(Context context) {
        Activity activity = getActivity(context);
        return activity instanceof BaseActivity ? ((BaseActivity) activity).router : null;
    }

    /** Shows the subscription plans. */
    public void openSubscriptions(Context context) {
        context.startActivity(new Intent(context, SubscriptionPlansActivity.class));
    }

    /** Asks the user to sign in; the bundle comes back in the result's extras. */
    public void openSignIn(Router router, Bundle bundle, int requestCode) {
        Activity activity = router.getActivity();
        activity.startActivityForResult(new Intent(activity, SignInActivity.class).putExtras(bundle), requestCode);
    }

    /** Opens the page a sign-in was asked for, if one was named. */
    public void openAfterSignIn(Router router, String url) {
        if (url != null) {
            router.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Opens an article on a screen of its own: the reader, showing that article. */
    public void openArticleDetails(Router router, Article article, ArticleButton button, FeedSource source,
                                   PdfDocumentController pdfController, TranslationLanguage translation, Runnable onClosed) {
        Activity activity = router.getActivity();
        activity.startActivity(new Intent(activity, ActivityRegistry.readerActivity)
                .putExtras(getArticleExtras(article.getId(), article)));
    }

    /** Pushes a screen on a router. */
    public void navigate(Router router, Class<? extends Controller> screen, Bundle bundle) {
        try {
            router.pushController(RouterTransaction.with(screen.getConstructor(Bundle.class).newInstance(bundle)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(screen.getName(), e);
        }
    }

    /** The reader's extras for an issue: title, cid, date (yyyyMMdd), service and the back target. */
    public Bundle getIssueExtras(String title, String cid, String date, String serviceName, boolean backToPageView) {
        Bundle extras = new Bundle();
        extras.putString("issue_title", title);
        extras.putString("issue_cid", cid);
        extras.putString("issue_date", date);
        extras.putString("issue_service_name", serviceName);
        extras.putBoolean("issue_back_pageview", backToPageView);
        return extras;
    }

    /** The reader's extras for one article (or an article list) handed over as a shared object. */
    public Bundle getArticleExtras(String articleId, Object sharedObject) {
        int key = nextKey++;
        sharedObjects.put(key, sharedObject);
        Bundle extras = new Bundle();
        extras.putString("issue_article_id", articleId);
        extras.putInt("shared_object_key", key);
        return extras;
    }

    public Bundle createArticleArgs(String cid, Date issueDate, String serviceName, int layoutVersion, boolean backToPageView) {
        Bundle args = getIssueExtras(null, cid, new SimpleDateFormat("yyyyMMdd", Locale.US).format(issueDate), serviceName, backToPageView);
        args.putInt("issue_layout_version", layoutVersion);
        return args;
    }

    /** Opens an article of an issue in the reader. */
    public void openArticle(Router router, Bundle args, int requestCode) {
        Activity activity = router.getActivity();
        activity.startActivityForResult(new Intent(activity, ActivityRegistry.readerActivity).putExtras(args), requestCode);
    }
}
