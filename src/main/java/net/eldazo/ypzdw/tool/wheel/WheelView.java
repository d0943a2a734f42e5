/*
 * Keeps a pixel offset, mPos, and derives the middle row from it; every change to the offset goes
 * through moveTo, which clamps it, updates mCurrent and notifies listeners. A drag moves the
 * offset directly, lifting the finger starts a Scroller fling whose end is snapped to a whole row,
 * and computeScroll feeds the scroller's positions back into moveTo while redrawing. onDraw places
 * each row text relative to the centre by the same offset.
 */
package net.eldazo.ypzdw.tool.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.tool.wheel.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker: text rows that scroll and fling by touch and settle with one row in the
 * middle, the current item.
 */
public class WheelView extends View {

    private AbstractWheelTextAdapter mAdapter;
    /**
     * Only used when measuring the height.
     */
    private int mVisibleItems = 5;
    private int mCurrent;
    /** Scroll position in pixels: mCurrent * item height when settled. */
    private float mPos;
    private float mLastY;
    private Drawable mForeground;
    /**
     * 40 dp in pixels, fixed at construction; every position, clamp and snap is a multiple of it.
     */
    private final int mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    /**
     * Obtained on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker mTracker;
    /**
     * Notified in the order they were added.
     */
    private final List<OnWheelChangedListener> mListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (40 * density);
        mPaint.setTextSize(16 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScroller = new Scroller(context);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** The drawable behind the middle row. */
    public void setWheelForeground(int resource) {
        // getDrawable with a theme argument requires API 21 or later.
        mForeground = getResources().getDrawable(resource, null);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    public void setCurrentItem(int index) {
        // Stops any running fling first, or computeScroll would move the wheel away from the new
        // item.
        mScroller.forceFinished(true);
        // Jumps without animation; an index out of range is clamped by moveTo.
        moveTo(index * mItemHeight);
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Moves to a pixel position and tells the listeners when the middle row changes. */
    private void moveTo(float pos) {
        // Clamps to the range from 0 to the last row; with no rows the upper bound is negative,
        // and max keeps 0.
        mPos = Math.max(0, Math.min(pos, (count() - 1) * mItemHeight));
        // Rounds to the nearest row: with 100 px rows, 149 gives row 1 and 151 gives row 2.
        int current = Math.round(mPos / mItemHeight);
        // Listeners hear only actual row changes, not every pixel of movement.
        if (current != mCurrent) {
            int old = mCurrent;
            mCurrent = current;
            for (OnWheelChangedListener listener : mListeners) {
                listener.onChanged(this, old, current);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly the visible rows, e.g. 5 × 120 px = 600 px, fitted to the parent's
        // limits.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the gesture, so vertical drags stay
                // with the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes y smaller and mPos larger, bringing later rows to the
                // middle.
                moveTo(mPos + mLastY - event.getY());
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; the sign is flipped so an upward fling scrolls toward later
                // rows, as a drag does.
                mTracker.computeCurrentVelocity(1000);
                // Bounded by the same range moveTo clamps to.
                mScroller.fling(0, (int) mPos, 0, (int) -mTracker.getYVelocity(),
                        0, 0, 0, Math.max(0, (count() - 1) * mItemHeight));
                // Settle on the row where the fling ends.
                int end = Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight;
                // The fling stops on a whole row: with 100 px rows, a fling that would end at 530
                // stops at 500.
                mScroller.setFinalY(end);
                mTracker.recycle();
                mTracker = null;
                // Schedules a redraw, which calls computeScroll and starts the fling animation.
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // True while the scroller is still moving; moveTo invalidates, which schedules the next
        // step.
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrY());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Row i is drawn at center + i × row height − mPos, so when settled the current row sits
        // on the centre line.
        int center = getHeight() / 2;
        if (mForeground != null) {
            mForeground.setBounds(0, center - mItemHeight / 2, getWidth(), center + mItemHeight / 2);
            mForeground.draw(canvas);
        }
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, center - mItemHeight / 2, getWidth(), center - mItemHeight / 2, mPaint);
        canvas.drawLine(0, center + mItemHeight / 2, getWidth(), center + mItemHeight / 2, mPaint);
        // Half of descent plus ascent is negative; subtracting it moves the baseline down so the
        // text is vertically centred on y.
        float baseline = (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < count(); i++) {
            float y = center + i * mItemHeight - mPos;
            // Skips rows lying more than one row height beyond the top or bottom edge.
            if (y < -mItemHeight || y > getHeight() + mItemHeight) {
                continue;
            }
            mPaint.setColor(i == mCurrent ? Color.BLACK : Color.GRAY);
            canvas.drawText(mAdapter.getText(i).toString(), getWidth() / 2, y - baseline, mPaint);
        }
    }
}
