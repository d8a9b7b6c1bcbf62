package app.reader.client.core.data.storage;

import com.evsanor.pressreader.android.app.App;

import java.io.File;

/** Where the app keeps its files. */
public final class Storage {
    public static final HtmlDir htmlDir = new HtmlDir();

    /** The local HTML text view's files. */
    public static class HtmlDir {
        public final String htmlFileName = "ftvhtmlmain.html";

        public File getDirectory() {
            return new File(App.instance.getFilesDir(), "html");
        }
    }
}
