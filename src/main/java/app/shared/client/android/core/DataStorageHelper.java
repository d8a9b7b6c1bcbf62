package app.shared.client.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.evsanor.pressreader.android.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.client.android.shared.core.logging.Logger;

/**
 * Where the library's data (the downloaded issues and their index) is kept: the app's internal
 * memory or its folder on the external storage. Until the user chooses, internal memory is used;
 * the choice is kept in the "data_storage" setting. Listeners hear when the external storage comes
 * or goes.
 */
public final class DataStorageHelper {

    public interface OnExternalStorageStateChangedListener {
        void onExternalStorageStateChanged(boolean isAvailable, boolean isWriteable);
    }

    private static final String KEY = "data_storage";

    public static final List<OnExternalStorageStateChangedListener> listeners = new CopyOnWriteArrayList<>();
    public static boolean externalAvailable;
    public static boolean externalWriteable;

    private static Context context;

    /** Reads the external storage's state, and follows it as it is mounted and removed. */
    public static void init(Context appContext) {
        context = appContext;
        updateExternalState();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addDataScheme("file");
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updateExternalState();
                for (OnExternalStorageStateChangedListener listener : listeners) {
                    listener.onExternalStorageStateChanged(externalAvailable, externalWriteable);
                }
            }
        }, filter);
    }

    private static void updateExternalState() {
        String state = Environment.getExternalStorageState();
        externalWriteable = Environment.MEDIA_MOUNTED.equals(state);
        externalAvailable = externalWriteable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** The external storage's folder when external, else the internal one. */
    public static File getStorage(boolean external) {
        File dir = external ? context.getExternalFilesDir(null) : context.getFilesDir();
        return dir != null ? dir : context.getFilesDir();
    }

    /** The storage the library's data is kept on now. */
    public static File getCurrentStorage() {
        String path = App.instance.getSettings().preferences.getString(KEY, null);
        return path != null ? new File(path) : getStorage(false);
    }

    /** Keeps the library's data on the storage from now on: the user's choice. */
    public static void setStorage(File storage) {
        App.instance.getSettings().preferences.edit().putString(KEY, storage.getAbsolutePath()).apply();
    }

    /** Whether the data is in internal memory because no storage was chosen yet. */
    public static boolean isInternalStorageInUse() {
        return !App.instance.getSettings().preferences.contains(KEY);
    }

    /** Moves the library's data (its index and the issues' files) to the other storage and uses that. */
    public static void moveData(File from, File to) {
        if (!from.equals(to)) {
            for (String name : new String[]{"library.json", "issues"}) {
                try {
                    move(new File(from, name), new File(to, name));
                } catch (IOException e) {
                    Logger.instance.error("DataStorageHelper", e);
                }
            }
        }
        setStorage(to);
    }

    private static void move(File from, File to) throws IOException {
        if (from.isDirectory()) {
            File[] children = from.listFiles();
            for (File child : children == null ? new File[0] : children) {
                move(child, new File(to, child.getName()));
            }
            from.delete();
        } else if (from.exists()) {
            // The storages are other file systems: the file is copied, then removed.
            to.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            from.delete();
        }
    }
}
