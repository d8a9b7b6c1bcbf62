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
    public static final int sorry_no_more_filters = R.string.sorry_no_more_filters;
    public static final int view = R.string.view;
    public static final int list = R.string.list;
    public static final int small_grid = R.string.small_grid;
    public static final int grid = R.string.grid;
    public static final int newsstand = R.string.newsstand;
    public static final int local_store_nothing_found = R.string.local_store_nothing_found;
    public static final int sorting = R.string.sorting;
    public static final int sort_alphabet = R.string.sort_alphabet;
    public static final int most_popular = R.string.most_popular;
    public static final int most_current = R.string.most_current;
}
