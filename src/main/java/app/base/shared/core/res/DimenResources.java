package app.base.shared.core.res;

import com.evsanor.pressreader.android.R;

public final class DimenResources {
    public static final int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
}
