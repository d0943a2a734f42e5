/*
 * Helpers for converting dp to pixels, measuring a view before layout and replacing a color's
 * alpha.
 */
package net.eldazo.ypzdw.tool.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class UIUtil {

    public static int dipToPx(Context context, float dip) {
        // Rounds to nearest by adding 0.5: 1.5 dp at density 3 gives 4.5 + 0.5 = 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Measures a view that is not laid out yet, so getMeasuredHeight/Width can be read. */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With no parent size, a fixed width becomes an EXACTLY spec, while MATCH_PARENT or
        // WRAP_CONTENT give an unbounded spec of size 0.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        // Only a positive fixed height is kept; wrap and match heights are measured unbounded, so
        // the view reports its full content height.
        int heightSpec = p.height > 0
                ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /** The color with its alpha replaced by alpha (0..1). */
    public static int colorAlpha(int color, float alpha) {
        // The alpha is truncated: 0.5 gives (int) 127.5 = 127.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
