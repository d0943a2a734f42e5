package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container that puts a "load more" footer under its content. A tap on the footer asks
 * the listener for the next page; the caller ends each load with onFooterRefreshComplete.
 */
public class ViewLoad extends LinearLayout implements View.OnClickListener {

    private View mContent;
    private TextView mFooter;
    private OnFooterRefreshListener mListener;
    private boolean mHasMore = true;
    private boolean mLoading;

    public ViewLoad(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ViewLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // The content takes the room left above the footer.
            mContent = getChildAt(getChildCount() - 1);
            LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
            lp.height = 0;
            lp.weight = 1f;
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter = new TextView(getContext());
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setTextColor(Color.GRAY);
        mFooter.setOnClickListener(this);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The footer hides with the content (the category screen hides its grid in list mode).
        if (mContent != null) {
            int want = mContent.getVisibility() == GONE ? GONE : VISIBLE;
            if (mFooter.getVisibility() != want) {
                mFooter.setVisibility(want);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void showState() {
        if (mFooter != null) {
            mFooter.setText(mLoading ? "加载中..." : mHasMore ? "点击加载更多" : "无更多数据");
        }
    }

    @Override
    public void onClick(View v) {
        if (mHasMore && !mLoading && mListener != null) {
            mLoading = true;
            showState();
            mListener.onFooterRefresh(this);
        }
    }

    /** This container has no pull-down header, so there is nothing to switch. */
    public void setEnablePullTorefresh(boolean enable) {
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.mListener = listener;
    }

    public void onFooterRefreshComplete() {
        mLoading = false;
        showState();
    }

    /** -1 means the last page has come. */
    public void onFooterRefreshComplete(int size) {
        if (size == -1) {
            mHasMore = false;
        }
        onFooterRefreshComplete();
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        mHasMore = enable;
        mLoading = false;
        showState();
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(ViewLoad view);
    }
}
