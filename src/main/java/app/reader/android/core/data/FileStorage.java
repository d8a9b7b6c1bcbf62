package app.reader.android.core.data;

import com.evsanor.pressreader.android.app.App;

import java.io.File;

/** The app's directories on the device. */
public final class FileStorage {

    /** The named directory in the app's cache, made if missing. */
    public static File getDirectory(String name) {
        File dir = new File(App.instance.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
