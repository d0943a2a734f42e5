package net.eldazo.ypzdw.tool.wheel.adapters;

import android.content.Context;

/**
 * The rows of a WheelView, given as texts.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /** The text the wheel draws for row index. */
    public CharSequence getText(int index) {
        return getItemText(index);
    }
}
