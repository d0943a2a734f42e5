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

    public interface ItemClickListener {
        void onRecyclerItemClick(View view, int position);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
