package app.core.shared.common.res;

import com.evsanor.pressreader.android.R;

public final class DrawableResources {
    public static final int am_font = R.drawable.am_font;
    public static final int ic_dropdown_arrow_semi = R.drawable.ic_dropdown_arrow_semi;
    public static final int ic_volume_up_black_24dp = R.drawable.ic_volume_up_black_24dp;
    public static final int issue_shadow = R.drawable.issue_shadow;
    public static final int carousel_shadow = R.drawable.carousel_shadow;
    public static final int shadow2 = R.drawable.shadow2;
    public static final int am_view_list = R.drawable.am_view_list;
    public static final int am_view_smallgrid = R.drawable.am_view_smallgrid;
    public static final int am_view_grid = R.drawable.am_view_grid;
    public static final int am_view_newsstand = R.drawable.am_view_newsstand;
    public static final int am_sorting_alphabet = R.drawable.am_sorting_alphabet;
    public static final int am_sorting_popular = R.drawable.am_sorting_popular;
    public static final int ic_sorting_recent_black_24dp = R.drawable.ic_sorting_recent_black_24dp;
}
