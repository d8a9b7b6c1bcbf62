package app.core.shared.common.util.device;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.ActivityRegistry;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.autodelivery.DQSyncJobService;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.shared.common.store.ViewMode;
import app.reader.android.core.newspaper.NewspaperOpener;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class DeviceUtils {

    public static float density = Resources.getSystem().getDisplayMetrics().density;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    /** A tablet has at least 600dp on its shortest side. */
    public static boolean isTablet() {
        return App.instance.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Rect getDrawablePadding(Drawable drawable) {
        Rect padding = new Rect();
        drawable.getPadding(padding);
        return padding;
    }

    /** Lays out the activity's window again, after its content changed size. */
    public static void updateLayout(Activity activity) {
        activity.getWindow().getDecorView().requestLayout();
    }

    /** Keeps a list's view mode under the key. */
    public static void saveViewMode(ViewMode mode, String key) {
        App.instance.getSettings().preferences.edit().putString(key, mode.name()).apply();
    }

    /** The view mode kept under the key, or the fallback when none is. */
    public static ViewMode getViewMode(String key, ViewMode fallback) {
        String name = App.instance.getSettings().preferences.getString(key, null);
        return name == null ? fallback : ViewMode.valueOf(name);
    }

    /** The id of the scheduled sync (DQSyncJobService). */
    public static final int SYNC_JOB_ID = 1;

    /** Schedules the library's sync every hour while the device is online. */
    public static void scheduleSyncJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == SYNC_JOB_ID) {
                return;
            }
        }
        JobInfo job = new JobInfo.Builder(SYNC_JOB_ID, new ComponentName(context, DQSyncJobService.class))
                .setPeriodic(TimeUnit.HOURS.toMillis(1))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(job);
    }

    public static void cancelSyncJob(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(SYNC_JOB_ID);
    }

    /** Shows a list's refresh spinner (its SwipeRefreshLayout). */
    public static void startRefreshing(View refreshView) {
        if (refreshView instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) refreshView).setRefreshing(true);
        }
    }

    /** Whether the device has a connected network. */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) App.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** A handler of the main thread. */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** On a phone the article tools sit at the bottom of the article pager. */
    public static boolean isToolsBlockAtBottom() {
        return !isTablet();
    }

    public static Point getDisplaySize(Context context) {
        return new Point(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    /** Offers the article's title and opening to the apps that share text. */
    public static void shareArticle(Activity activity, Service service, Article article) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, article.title)
                .putExtra(Intent.EXTRA_TEXT, article.title + "\n" + (article.text == null ? "" : article.text));
        activity.startActivity(Intent.createChooser(send, article.title));
    }

    /** Opens the newspaper's issue (its latest without a date) in the reader, at its article if asked. */
    public static void openNewspaper(Activity activity, NewspaperOpener.Request request, Bundle extras) {
        NewspaperInfo info = request.info;
        String date = info.issueDate == null ? null : new SimpleDateFormat("yyyyMMdd", Locale.US).format(info.issueDate);
        Intent intent = new Intent(activity, ActivityRegistry.readerActivity)
                .putExtras(App.instance.contextUtils.getIssueExtras(info.title, info.cid, date, info.serviceName, false));
        if (request.openArticle && info.articleId != null) {
            intent.putExtra("issue_article_id", info.articleId);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /** Uploads a file of the type (upload/File); gives the server's answer. */
    public static Single<String> uploadFile(Service service, String fileType, String mimeType, InputStream stream, Runnable onProgress) {
        return Single.fromCallable(() -> JsonRequestHelper.readAll(stream))
                .flatMap(bytes -> new JsonRequestHelper(service, "upload/File").param("type", fileType).execute(bytes, mimeType))
                .map(JSONObject::toString);
    }

    /** Makes an upload the profile's cover with the placement given (profile/SaveImageSettings). */
    public static SingleSource<String> saveImageSettings(InputStream stream, Service service, JsonObject settings, String uploadResult) throws Exception {
        stream.close();
        String image = new JSONObject(uploadResult).getString("id");
        return new JsonRequestHelper(service, "profile/SaveImageSettings").param("image", image).param("settings", settings.toString())
                .execute().map(JSONObject::toString);
    }

    /** The result a server answer names. */
    public static String extractResult(String answer) throws Exception {
        return new JSONObject(answer).getString("result");
    }
}
