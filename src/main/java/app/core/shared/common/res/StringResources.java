package app.core.shared.common.res;

import com.evsanor.pressreader.android.R;

public final class StringResources {
    public static final int bookmarks = R.string.bookmarks;
    public static final int btn_font_size = R.string.btn_font_size;
    public static final int btn_listen = R.string.btn_listen;
    public static final int for_you = R.string.for_you;
    public static final int monitors = R.string.monitors;
    public static final int profile = R.string.profile;
    public static final int search_results = R.string.search_results;
    public static final int smartflow_desc = R.string.smartflow_desc;
    public static final int date_format_1 = R.string.date_format_1;
    public static final int ribbon_new = R.string.ribbon_new;
    public static final int ribbon_free = R.string.ribbon_free;
}
