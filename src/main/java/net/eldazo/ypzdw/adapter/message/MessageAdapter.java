/*
 * Adapter for messages that reports a count of zero, binds nothing and returns a null holder from
 * newHolder.
 */
package net.eldazo.ypzdw.adapter.message;

import android.content.Context;
import android.view.View;

import net.eldazo.ypzdw.adapter.BaseAdapter;

public class MessageAdapter
        extends BaseAdapter {
    public MessageAdapter(Context context, int holderLayout) {
        super(context, holderLayout);
    }

    @Override
    protected int getCount() {
        return 0;
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {

    }

    @Override
    public ViewHolder newHolder(View convertView) {
        return null;
    }
}
