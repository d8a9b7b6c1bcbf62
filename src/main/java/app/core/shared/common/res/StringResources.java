/*
 * Gives thirty-seven string resource ids of R under names in this package, each equal to the
 * R.string id named alike; PreferenceDialogs reads its cleanup labels through this class.
 */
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
    /**
     * Holds R.string.grid, a different value from IdResources.grid despite the shared name.
     */
    public static final int grid = R.string.grid;
    public static final int newsstand = R.string.newsstand;
    public static final int local_store_nothing_found = R.string.local_store_nothing_found;
    public static final int sorting = R.string.sorting;
    public static final int sort_alphabet = R.string.sort_alphabet;
    public static final int most_popular = R.string.most_popular;
    public static final int most_current = R.string.most_current;
    public static final int main_search = R.string.main_search;
    public static final int downloaded = R.string.downloaded;
    public static final int confirmation = R.string.confirmation;
    public static final int dlg_confirm_delete_my_library_selected_items = R.string.dlg_confirm_delete_my_library_selected_items;
    public static final int btn_yes = R.string.btn_yes;
    public static final int btn_no = R.string.btn_no;
    public static final int dlg_confirm_transfer_internal_memory = R.string.dlg_confirm_transfer_internal_memory;
    public static final int dlg_processing = R.string.dlg_processing;
    public static final int my_library_noitems = R.string.my_library_noitems;
    public static final int pref_cleanup = R.string.pref_cleanup;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int edit = R.string.edit;
    public static final int main_settings = R.string.main_settings;
    /**
     * CleanupChoices uses this label for the value -1, the one choice that never cleans up.
     */
    public static final int cleanup_never = R.string.cleanup_never;
    /**
     * Formatted with one count in CleanupChoices: for the value 3, getString(keep_back_issues, 3)
     * gives the label of row 2, since the values are -1, 1, 3, 5, 10.
     */
    public static final int keep_back_issues = R.string.keep_back_issues;
}
