package app.modules.shared.core;

import com.evsanor.pressreader.android.R;

public final class Ids {
    public static final int add_opinion_icon = R.id.add_opinion_icon;
    public static final int articleFlowSearchView = R.id.articleFlowSearchView;
    public static final int bottom = R.id.bottom;
    public static final int change_cover = R.id.change_cover;
    public static final int description = R.id.description;
    public static final int homeIcon = R.id.homeIcon;
    public static final int iconsWithSearch = R.id.iconsWithSearch;
    public static final int list = R.id.list;
    public static final int menu = R.id.menu;
    public static final int menu_gallery = R.id.menu_gallery;
    public static final int menu_photo = R.id.menu_photo;
    public static final int page_preview = R.id.page_preview;
    public static final int page_preview_2 = R.id.page_preview_2;
    public static final int progress = R.id.progress;
    public static final int searchTintParent = R.id.searchTintParent;
    public static final int show_original = R.id.show_original;
    public static final int swipe_container = R.id.swipe_container;
    public static final int title_current_position = R.id.title_current_position;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarBackgroundView = R.id.toolbarBackgroundView;
    public static final int toolbar_favourite = R.id.toolbar_favourite;
    public static final int toolbar_menu_toc = R.id.toolbar_menu_toc;
    public static final int toolbar_spinner = R.id.toolbar_spinner;
    public static final int toolbar_spinner_masthead = R.id.toolbar_spinner_masthead;
    public static final int toolbar_text = R.id.toolbar_text;
    public static final int toolbar_toc = R.id.toolbar_toc;
    public static final int tools_font = R.id.tools_font;
    public static final int tools_listen = R.id.tools_listen;
    public static final int translated_info = R.id.translated_info;
    public static final int translated_into = R.id.translated_into;
    public static final int translation_disclaimer = R.id.translation_disclaimer;
}
