package app.reader.android.core.smartflow;

import app.reader.android.core.data.library.MyLibraryItem;

/** What a smart flow opens with: the issue (SmartFlow mode) or the feed (TopNews mode). */
public class SmartFlowArgs {
    public MyLibraryItem myLibraryItem;
    public String feedId;
}
