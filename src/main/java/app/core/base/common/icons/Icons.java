package app.core.base.common.icons;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;

public final class Icons {
    /** The badge over a library tile whose issue can be read. */
    public static final Drawable overlayIcon = ContextCompat.getDrawable(App.instance.context, R.drawable.overlay_icon);
}
