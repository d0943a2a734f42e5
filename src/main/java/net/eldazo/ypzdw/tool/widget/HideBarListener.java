package net.eldazo.ypzdw.tool.widget;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Calls onLoadMore when a downward scroll brings the last item into view.
 * GridLayoutManager is a LinearLayoutManager, so both are covered.
 */
public class HideBarListener extends android.support.v7.widget.RecyclerView.OnScrollListener {

    private RecyclerView.LoadMoreListener mListener;

    public HideBarListener(RecyclerView.LoadMoreListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = manager.findLastVisibleItemPosition();
        if (last != -1 && last >= manager.getItemCount() - 1) {
            mListener.onLoadMore();
        }
    }
}
