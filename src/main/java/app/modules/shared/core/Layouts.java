package app.modules.shared.core;

import com.evsanor.pressreader.android.R;

public final class Layouts {
    public static final int filter_panel_view = R.layout.filter_panel_view;
}
