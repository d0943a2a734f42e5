/*
 * Base RecyclerView adapter: subclasses give the item count, build a holder from the inflated item
 * layout and bind it, while this class adds an optional footer row with a spinner and text, wires
 * the item click listener and caches child view lookups in ViewHolder. Paging state lives in two
 * flags: mLoad, which only isLoad reports, and mMore, which decides whether the footer counts as a
 * row. A caller sets load to false while fetching a page and back to true to allow the next one,
 * and calls loadEnable once the last page has come.
 */
package net.eldazo.ypzdw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * RecyclerView adapter over one item layout. With isLoad it adds a "加载中..." footer row that
 * stays while more pages may come and goes with loadEnable().
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseAdapter.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context mContext;
    private int mItemLayout;
    /**
     * Fixed at construction; without it, changes to mMore never add a row or trigger a refresh.
     */
    private boolean mHasFooter;
    private boolean mLoad = true;
    /**
     * Starts true, so an adapter built with a footer shows it from the first layout.
     */
    private boolean mMore = true;
    private net.eldazo.ypzdw.tool.widget.RecyclerView.ItemClickListener mItemClickListener;

    public BaseAdapter(Context context, int itemLayout) {
        this(context, itemLayout, false);
    }

    public BaseAdapter(Context context, int itemLayout, boolean isLoad) {
        mContext = context;
        mItemLayout = itemLayout;
        mHasFooter = isLoad;
    }

    protected abstract int getCount();

    protected abstract void onBindHolder(ViewHolder holder, int position);

    public abstract ViewHolder newHolder(View convertView);

    @Override
    public int getItemCount() {
        // Example: 20 items with the footer and more pages gives 21 rows, with the footer at
        // position 20.
        return getCount() + (mHasFooter && mMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past getCount() is the footer, which can only be the last row.
        return position < getCount() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new ViewHolder(createFooter());
        }
        return newHolder(LayoutInflater.from(mContext).inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The footer has nothing to bind and gets no click listener.
            return;
        }
        // Checked at bind time, so a listener set later reaches only rows bound after that.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than capturing position, because rows can move
                    // after binding; NO_POSITION and footer indexes are dropped.
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION && index < getCount()) {
                        mItemClickListener.onRecyclerItemClick(v, index);
                    }
                }
            });
        }
        onBindHolder(holder, position);
    }

    private View createFooter() {
        LinearLayout footer = new LinearLayout(mContext);
        footer.setGravity(Gravity.CENTER);
        // 10 dp in pixels; at density 2.0 this is 20 px, used above and below the footer and to
        // the left of the text.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        footer.addView(progressBar);
        TextView text = new TextView(mContext);
        text.setText("加载中...");
        text.setPadding(padding, 0, 0, 0);
        footer.addView(text);
        return footer;
    }

    public void setItemClickListener(net.eldazo.ypzdw.tool.widget.RecyclerView.ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public boolean isLoad() {
        return mLoad;
    }

    /**
     * false while a page is being requested; true re-arms loading, footer included.
     */
    public void setLoad(boolean load) {
        mLoad = load;
        if (load) {
            // Brings the footer back if loadEnable had removed it.
            setMore(true);
        }
    }

    /**
     * No more pages: loading stops and the footer goes.
     */
    public void loadEnable() {
        mLoad = false;
        setMore(false);
    }

    private void setMore(boolean more) {
        // Refreshes only on a real change and only when a footer exists, so repeated calls cost
        // nothing.
        if (mMore != more) {
            mMore = more;
            if (mHasFooter) {
                notifyDataSetChanged();
            }
        }
    }

    protected void Tips(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> mViews = new SparseArray<View>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(View itemView, int bgRes) {
            super(itemView);
            itemView.setBackgroundResource(bgRes);
        }

        /**
         * Looks up each id once and reuses the view from mViews; a missing id stores null, so it
         * is searched again on the next call.
         */
        public View holder(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        public <V> V holder(int id, Class<V> cls) {
            // The cast is unchecked: cls only fixes the return type, and a wrong class shows up as
            // a ClassCastException where the caller uses the value.
            return (V) holder(id);
        }
    }
}
