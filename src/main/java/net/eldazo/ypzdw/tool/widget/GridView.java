package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView whose content can start below a header that slides over it.
 */
public class GridView extends android.widget.GridView {

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Leaves px of empty space above the first row; the rows scroll up through it. */
    public void setContentTopClearance(int px) {
        setClipToPadding(false);
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
    }
}
