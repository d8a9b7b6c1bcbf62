/*
 * Makes sure the files an issue's features list exist on the device: download marks the issue as
 * in progress, then on an IO thread fetches each missing file from the server's issue-file
 * endpoint, and finally clears the mark. The shared set of issue ids keeps one download per issue
 * at a time. A fetch failure stops the loop and is only logged, and the listener is not called.
 */
package app.reader.client.base.data.features;

import android.net.Uri;

import com.evsanor.pressreader.android.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.client.android.shared.core.logging.Logger;
import app.reader.client.base.data.model.NewspaperIssue;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the files an issue's features need and the device lacks from the content server.
 */
public final class FeatureDownloader {

    public interface Listener {
        void onComplete();
    }

    public static final FeatureDownloader instance = new FeatureDownloader();

    /**
     * A concurrent set because it is added to on the caller's thread and removed from on the IO
     * thread.
     */
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();

    /**
     * One download runs per issue; a request while it runs is dropped. The listener hears, on a
     * background thread, when all the files are there.
     */
    public void download(NewspaperIssue issue, Listener listener) {
        // add returns false when the id is already there, so a second request during a download
        // returns at once and its listener is not called.
        if (!downloading.add(issue.issueId)) {
            return;
        }
        Completable.fromAction(() -> {
            // Files already present are skipped, so a repeat call only fetches what is still
            // missing.
            for (File file : requiredFiles(issue)) {
                if (!file.exists()) {
                    fetch(issue, file);
                }
            }
        }).subscribeOn(Schedulers.io())
                .doFinally(() -> downloading.remove(issue.issueId))
                .subscribe(listener::onComplete,
                        e -> Logger.instance.debug("FeatureDownloader", "%s: %s", issue.issueId, e));
    }

    /** The files the issue's features need. */
    public static List<File> requiredFiles(NewspaperIssue issue) {
        ParsedIssueFeatures features = issue.features;
        List<File> files = new ArrayList<>();
        // Base needs two files, base and base.index; each other feature needs one.
        if (features.requiresBaseFiles()) {
            files.add(issue.getBaseFile());
            files.add(issue.getBaseIndexFile());
        }
        if (features.requiresLayoutFile()) files.add(issue.getLayoutFile());
        if (features.requiresTextFile()) files.add(issue.getTextFile());
        if (features.requiresImageFile()) files.add(issue.getImageFile());
        if (features.requiresMediaFile()) files.add(issue.getMediaFile());
        return files;
    }

    private static void fetch(NewspaperIssue issue, File file) throws IOException {
        URL url = new URL(App.instance.getSettings().getServerUrl() + "issue-file?issue="
                + Uri.encode(issue.issueId) + "&name=" + Uri.encode(file.getName()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": " + connection.getResponseCode());
            }
            file.getParentFile().mkdirs();
            // Data goes to a .part file and is renamed only when complete, so a broken transfer
            // never leaves a file under the final name that the exists check would skip.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
        }
    }
}
