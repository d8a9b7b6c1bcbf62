/*
 * Draws a one-pixel line along the bottom edge of each list row on screen, after the rows are
 * drawn, so the line lies over their content.
 */
package app.modules.shared.core.ui.decorations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A thin line under each row of a list. */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public DividerDecoration() {
        // An ARGB colour: black at alpha 0x1F out of 0xFF, a faint translucent line.
        paint.setColor(0x1F000000);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle spans the row's width and covers only its last pixel row, from bottom
            // - 1 to bottom.
            canvas.drawRect(child.getLeft(), child.getBottom() - 1, child.getRight(), child.getBottom(), paint);
        }
    }
}
