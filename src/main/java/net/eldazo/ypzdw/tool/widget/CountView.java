/*
 * Holds a whole-number quantity between a lower and an upper bound and shows it between a minus
 * and a plus button. The constructor builds the three cells and makes this view their click
 * handler. setInitData sets the value and bounds, and onClick moves the value one step within
 * them. After each real step, onClick tells the change listener only the direction, while the view
 * keeps the value itself. A tap on the number is passed to the dialog listener.
 */
package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity box "- n +". The buttons change the number within [min, max], then call back; a tap
 * on the number asks for the input dialog.
 */
public class CountView extends LinearLayout implements View.OnClickListener {

    private TextView mDel;
    private TextView mNum;
    private TextView mAdd;
    /**
     * Starts at 0 with max 0 and min 1, so before setInitData neither button does anything: 0 < 0
     * and 0 > 1 are both false.
     */
    private int num;
    private int max;
    private int min = 1;
    private OnCountChangeListener mCountChangeListener;
    private OnDialogShowListener mDialogShowListener;

    public CountView(Context context) {
        this(context, null);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The cell height is 28 dp in pixels. At density 2 that is 56 px, which makes the side
        // cells 56 px wide and the number cell 84 px wide.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        mDel = cell("-", size);
        mNum = cell("", size * 3 / 2);
        mAdd = cell("+", size);
        mDel.setOnClickListener(this);
        mNum.setOnClickListener(this);
        mAdd.setOnClickListener(this);
    }

    /**
     * Each cell is added as the next child, so the order of the calls in the constructor gives the
     * left-to-right order of minus, number and plus.
     */
    private TextView cell(String text, int width) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.DKGRAY);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(1, Color.LTGRAY);
        view.setBackground(border);
        addView(view, new LayoutParams(width, (int) (28 * getResources().getDisplayMetrics().density)));
        return view;
    }

    public void setInitData(int num, int max) {
        setInitData(num, max, 1);
    }

    /**
     * The values are stored as given, with no check between them. The buttons only refuse a step
     * that would go past a bound.
     */
    public void setInitData(int num, int max, int min) {
        this.num = num;
        this.max = max;
        this.min = min;
        mNum.setText(String.valueOf(num));
    }

    /** Not clickable also turns the buttons and the number off. */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        mDel.setEnabled(clickable);
        mNum.setEnabled(clickable);
        mAdd.setEnabled(clickable);
    }

    @Override
    public void onClick(View v) {
        // With num 2 and min 1, one tap on minus shows 1 and calls onDel. A second tap changes
        // nothing and sends no callback.
        if (v == mDel && num > min) {
            num--;
            mNum.setText(String.valueOf(num));
            if (mCountChangeListener != null) {
                mCountChangeListener.onDel();
            }
        } else if (v == mAdd && num < max) {
            num++;
            mNum.setText(String.valueOf(num));
            if (mCountChangeListener != null) {
                mCountChangeListener.onAdd();
            }
        } else if (v == mNum && mDialogShowListener != null) {
            mDialogShowListener.show();
        }
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.mCountChangeListener = listener;
    }

    public void setOnDialogShowListener(OnDialogShowListener listener) {
        this.mDialogShowListener = listener;
    }

    public interface OnCountChangeListener {
        void onDel();

        void onAdd();
    }

    public interface OnDialogShowListener {
        void show();
    }
}
