package app.core.shared.common.res;

import com.evsanor.pressreader.android.R;

public final class LayoutResources {
    public static final int local_store_featured_dots = R.layout.local_store_featured_dots;
    public static final int progress_dot = R.layout.progress_dot;
    public static final int local_store_detailed = R.layout.local_store_detailed;
    public static final int tooltip_localstore_details = R.layout.tooltip_localstore_details;
    public static final int local_store_featured = R.layout.local_store_featured;
    public static final int article_view_html = R.layout.article_view_html;
    public static final int tooltip_sf = R.layout.tooltip_sf;
}
