/*
 * Draws a blue arc of 270 degrees whose start angle comes from the system uptime, so it makes one
 * full turn per second. It measures itself at 40 dp unless the parent sets the size. Each draw
 * schedules the next one while the view is shown, which keeps it turning without a separate
 * animator.
 */
package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinner: a three-quarter arc that turns while the view is shown.
 */
public class ProgressWheel extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp wide, for example 6 px at density 2.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.parseColor("#00A1D9"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 40 dp unless the measure spec is exact or allows less room.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc's bounds are moved in by half the stroke width so the line is not cut off at the
        // edges.
        float half = mPaint.getStrokeWidth() / 2;
        // The arc uses the shorter side, so a view of 80 by 60 draws in a 60-pixel square at the
        // top left.
        float side = Math.min(getWidth(), getHeight());
        mRect.set(half, half, side - half, side - half);
        // One turn a second.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        // When the uptime ends in 250 ms, the start is 250 * 360 / 1000 = 90 degrees, and the arc
        // sweeps from 90 to 360.
        canvas.drawArc(mRect, start, 270, false, mPaint);
        // Once the view is hidden, no further frame is requested; it turns again at its next draw.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
