/*
 * Shows each search History entry as one row whose only view, search_content, is filled with the
 * entry's content string. The row count follows the size of the histories list.
 */
package net.eldazo.ypzdw.adapter.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.model.History;

public class SearchAdapter extends BaseAdapter {

    private ArrayList<History> histories;

    public SearchAdapter(Context context, int resId, ArrayList<History> histories) {
        super(context, resId);
        this.histories = histories;
    }

    @Override
    protected int getCount() {
        return histories.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        History history =  histories.get(position);
        holder.holder(R.id.search_content,TextView.class).setText(history.getContent());
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        // This holder is also given the bg_sel_trans_to_bg drawable, as ProductAdapter's holder
        // is.
        ViewHolder holder = new ViewHolder(convertView,R.drawable.bg_sel_trans_to_bg);
        holder.holder(R.id.search_content);
        return holder;
    }

}
