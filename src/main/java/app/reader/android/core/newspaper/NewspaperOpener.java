package app.reader.android.core.newspaper;

import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;

/** Opens a newspaper's issue in the reader. */
public final class NewspaperOpener {

    /** What to open: the issue, and whether at its article. */
    public static class Request {
        public final NewspaperInfo info;
        public boolean openArticle;
        public boolean fromSmartFlow;
        /** Asked by the app rather than by a tap (a launch with the id). */
        public boolean autoOpen;
        /** Open the issue even over a reader already showing one. */
        public boolean forceOpen;

        public Request(NewspaperInfo info) {
            this.info = info;
        }
    }
}
