/*
 * Gives twenty-nine view ids of R under names in this package, so code here refers to R.id values
 * through one class; each constant equals the R.id id named alike.
 */
package app.core.shared.common.res;

import com.evsanor.pressreader.android.R;

public final class IdResources {
    public static final int topProgressShadow = R.id.topProgressShadow;
    public static final int dotsScroll = R.id.dotsScroll;
    public static final int dotsItemsView = R.id.dotsItemsView;
    public static final int dotSelected = R.id.dotSelected;
    public static final int dotUnSelected = R.id.dotUnSelected;
    public static final int dots = R.id.dots;
    public static final int articleFlowSearchView = R.id.articleFlowSearchView;
    public static final int article_html_webView = R.id.article_html_webView;
    public static final int more = R.id.more;
    /**
     * A separate id from toolbar_spinner below; each names its own view.
     */
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_spinner = R.id.toolbar_spinner;
    public static final int downloadProgress = R.id.downloadProgress;
    public static final int itemInfo = R.id.itemInfo;
    public static final int titleNoImage = R.id.titleNoImage;
    public static final int ls = R.id.ls;
    public static final int filterPanel = R.id.filterPanel;
    public static final int top = R.id.top;
    public static final int filter = R.id.filter;
    /**
     * IdResources.grid holds R.id.grid, a different value from StringResources.grid although the
     * names match, so the class prefix decides which one is meant.
     */
    public static final int grid = R.id.grid;
    public static final int gridBottom = R.id.gridBottom;
    public static final int filterPanelParent = R.id.filterPanelParent;
    public static final int content_frame = R.id.content_frame;
    public static final int viewStubArticleHtmlWebViewRoot = R.id.viewStubArticleHtmlWebViewRoot;
    public static final int articleViewHTMLRoot = R.id.articleViewHTMLRoot;
    /**
     * The five my_library_edit_toolbar constants are separate ids, one for each of the views named
     * alike.
     */
    public static final int my_library_edit_toolbar_all = R.id.my_library_edit_toolbar_all;
    public static final int my_library_edit_toolbar_none = R.id.my_library_edit_toolbar_none;
    public static final int my_library_edit_toolbar_lock = R.id.my_library_edit_toolbar_lock;
    public static final int my_library_edit_toolbar_unlock = R.id.my_library_edit_toolbar_unlock;
    public static final int my_library_edit_toolbar_delete = R.id.my_library_edit_toolbar_delete;
}
