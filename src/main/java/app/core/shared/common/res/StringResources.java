package app.core.shared.common.res;

import com.evsanor.pressreader.android.R;

public final class StringResources {
    public static final int date_format_1 = R.string.date_format_1;
    public static final int ribbon_new = R.string.ribbon_new;
    public static final int ribbon_free = R.string.ribbon_free;
}
