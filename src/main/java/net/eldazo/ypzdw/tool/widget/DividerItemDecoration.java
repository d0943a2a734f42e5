/*
 * Draws a one-pixel line in the colour 0xFFE5E5E5 after every visible item of a RecyclerView.
 * getItemOffsets reserves a one-pixel gap after each item, below it or to its right. onDraw then
 * fills that gap across the parent's padded width or height.
 */
package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A 1 px grey line after each item: below it for a vertical list (orientation 1), right of it
 * otherwise.
 */
public class DividerItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

    private final boolean mVertical;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        // Only the value 1 means vertical; 0 or any other value gives the horizontal layout.
        mVertical = orientation == 1;
        mPaint.setColor(0xFFE5E5E5);
    }

    @Override
    public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent,
                       android.support.v7.widget.RecyclerView.State state) {
        // onDraw paints beneath the items, so the line is seen only in the gap that getItemOffsets
        // left open; without the offset, the next item would cover it.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mVertical) {
                // The rectangle runs from child.getBottom() to one pixel below it, between the
                // parent's left and right padding.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, mPaint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                               android.support.v7.widget.RecyclerView.State state) {
        // Every item gets the gap, the last one included, so the list ends with a line as well.
        if (mVertical) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }
}
