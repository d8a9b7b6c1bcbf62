/*
 * Draws a tile's download status as a circle in the colour of its state. `setState` stores a new
 * state and percent and redraws only when either changed. While downloading, the circle is an
 * outline with a pie wedge filled clockwise from the top in proportion to `percent`; other states
 * draw a solid disc, and None draws nothing.
 */
package com.evsanor.pressreader.android.thumbnail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.reader.client.base.library.MyLibraryGroupItem;

/**
 * The download state of a tile's issue: a circle in the state's colour, filled in as far as a
 * download has come.
 */
public class NewspaperDownloadProgress extends View {

    /**
     * Each state carries its ARGB colour used for both outline and fill.
     */
    public enum State {
        None(0),
        Cloud(0xFF90A4AE),
        Stopped(0xFFE53935),
        Downloading(0xFF1E88E5),
        Ready(0xFF43A047);

        public final int color;

        State(int color) {
            this.color = color;
        }
    }

    public State state = State.None;
    public int percent;
    public MyLibraryGroupItem group;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public NewspaperDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(State state, int percent) {
        // Redrawing only on change avoids needless invalidation during frequent progress updates.
        if (this.state != state || this.percent != percent) {
            this.state = state;
            this.percent = percent;
            invalidate();
        }
    }

    public void setMylibraryGroup(MyLibraryGroupItem group) {
        this.group = group;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // None leaves the view blank.
        if (state == State.None) {
            return;
        }
        float stroke = getResources().getDisplayMetrics().density * 2;
        // The circle's diameter is half the smaller side, centred. For example, a 200×100 view
        // gives size 50 and an oval from (75,25) to (125,75).
        float size = Math.min(getWidth(), getHeight()) / 2f;
        oval.set(getWidth() / 2f - size / 2, getHeight() / 2f - size / 2, getWidth() / 2f + size / 2, getHeight() / 2f + size / 2);
        paint.setColor(state.color);
        // Only Downloading is drawn as an outline, 2dp wide; other states are solid.
        paint.setStyle(state == State.Downloading ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(stroke);
        canvas.drawOval(oval, paint);
        if (state == State.Downloading) {
            paint.setStyle(Paint.Style.FILL);
            // The sweep starts at -90°, the top, and covers 360·percent/100 degrees. For example,
            // 25 percent gives a 90° wedge, filled because the arc uses the centre.
            canvas.drawArc(oval, -90, 360 * percent / 100f, true, paint);
        }
    }
}
