package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The support RecyclerView with the app's item-click and load-more callbacks.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The app's layout managers that measure their rows themselves (an onMeasure reading row 0) were
     * written for the RecyclerView that counts the adapter's items before calling onMeasure. With
     * auto-measure it is called with the count of the last layout, so row 0 of a list just filled
     * throws IndexOutOfBoundsException. Those layout managers get the older measuring back.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout != null) {
            try {
                layout.getClass().getDeclaredMethod("onMeasure", Recycler.class, State.class, int.class, int.class);
                layout.setAutoMeasureEnabled(false);
            } catch (NoSuchMethodException e) {
                // measured the support library's way
            }
        }
        super.setLayoutManager(layout);
    }

    public interface ItemClickListener {
        void onRecyclerItemClick(View view, int position);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
