package app.core.shared.common.res;

import com.evsanor.pressreader.android.R;

public final class DrawableResources {
    public static final int issue_shadow = R.drawable.issue_shadow;
    public static final int carousel_shadow = R.drawable.carousel_shadow;
    public static final int shadow2 = R.drawable.shadow2;
}
