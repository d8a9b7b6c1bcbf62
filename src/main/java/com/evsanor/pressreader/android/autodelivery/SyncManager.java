package com.evsanor.pressreader.android.autodelivery;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evsanor.pressreader.android.MainActivity;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.LibraryCatalog;
import com.evsanor.pressreader.android.locator.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.client.android.shared.core.logging.Logger;
import app.core.base.common.data.issue.IssueItem;
import app.reader.client.base.data.model.NewspaperIssue;
import io.reactivex.Observable;

/**
 * Auto-delivery: asks the content server for the latest issues of the titles the user has on
 * auto-delivery (autodelivery/Issues) and brings those not delivered before into the library, then
 * cleans the library up as the user set. One sync runs at a time.
 */
public class SyncManager {

    /** The notification of the issues a sync brought; My Library takes it away when shown. */
    public static final int NOTIFICATION_ID = 100;

    final AtomicBoolean running = new AtomicBoolean();

    /** Starts a sync in the background; notify: tell the user of the issues it brings. */
    public void sync(boolean notify) {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        Service service = App.instance.getServiceManager().current;
        LibraryCatalog catalog = ServiceLocator.getInstance().myLibraryCatalog;
        SyncSettings settings = App.instance.getSyncSettings();
        new JsonRequestHelper(service, "autodelivery/Issues").execute()
                .flatMapObservable(answer -> Observable.fromIterable(newIssues(answer.getJSONArray("issues"), settings.getDelivered())))
                .concatMapSingle(item -> catalog.download(item, item.date, service))
                .toList()
                .doFinally(() -> running.set(false))
                .subscribe(issues -> {
                    for (NewspaperIssue issue : issues) {
                        settings.addDelivered(issue.issueId);
                    }
                    catalog.cleanup(App.instance.getSettings().getKeepBackIssues());
                    if (notify && !issues.isEmpty()) {
                        notifyDelivered(issues);
                    }
                }, e -> Logger.instance.error("SyncManager", e));
    }

    private static List<IssueItem> newIssues(JSONArray answer, Set<String> delivered) throws Exception {
        List<IssueItem> items = new ArrayList<>();
        for (int i = 0; i < answer.length(); i++) {
            JSONObject o = answer.getJSONObject(i);
            if (!delivered.contains(o.getString("issue"))) {
                items.add(IssueItem.fromJson(o));
            }
        }
        return items;
    }

    /** The notification opens My Library, at the issue when it is one. */
    private static void notifyDelivered(List<NewspaperIssue> issues) {
        Context context = App.instance.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("library", context.getString(R.string.my_library), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        if (issues.size() == 1) {
            intent.putExtra("issue_id", issues.get(0).id);
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = issues.size() == 1 ? issues.get(0).name
                : context.getString(R.string.sync_new_issues, issues.size());
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, "library")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.sync_delivered))
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
