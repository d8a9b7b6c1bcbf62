package app.core.shared.common.res;

import com.evsanor.pressreader.android.R;

public final class DrawableResources {
    public static final int am_font = R.drawable.am_font;
    public static final int ic_dropdown_arrow_semi = R.drawable.ic_dropdown_arrow_semi;
    public static final int ic_volume_up_black_24dp = R.drawable.ic_volume_up_black_24dp;
    public static final int issue_shadow = R.drawable.issue_shadow;
    public static final int carousel_shadow = R.drawable.carousel_shadow;
    public static final int shadow2 = R.drawable.shadow2;
}
