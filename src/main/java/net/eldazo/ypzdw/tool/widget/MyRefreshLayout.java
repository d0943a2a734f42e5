/*
 * Wraps a swipe-to-refresh layout around a ListView and adds paging when the list is scrolled to
 * its end. At the first layout it finds the ListView child and takes over its scroll events.
 * onScroll calls the load listener once the last row is visible, but only while load-more is on
 * and neither a load nor a refresh is running. It sets the loading flag before the call, so the
 * caller must clear it with setLoading(false) when the page has arrived.
 */
package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A SwipeRefreshLayout around a ListView that also asks for the next page when the list reaches
 * its last row, while load-more is on.
 */
public class MyRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean mLoadMoreEnable;
    private boolean mLoading;

    public MyRefreshLayout(Context context) {
        super(context);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children exist only once the view has been laid out, so the list is looked up here, a
        // single time. If there are several ListView children, each gets this listener and the
        // last one is kept.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 rows, the first visible at 15 and 5 visible, 15 + 5 >= 20 starts a load.
        // totalItemCount > 0 stops an empty list from asking for a page.
        if (mLoadMoreEnable && !mLoading && !isRefreshing() && mOnLoadListener != null
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The flag is set before onLoad, because onScroll keeps firing while the page loads;
            // this stops the same page being requested again.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.mLoadMoreEnable = enable;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        this.mLoading = loading;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
