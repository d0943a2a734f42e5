/*
 * Lists promotions, one per Promos record, with each row showing a numbered description and an end
 * time.
 */
package net.eldazo.ypzdw.adapter.shop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Promos;

public class EventAdapter extends BaseAdapter {

    private ArrayList<Promos> promoses;

    public EventAdapter(Context context, int resId, ArrayList<Promos> promoses) {
        super(context, resId);
        this.promoses = promoses;
    }

    @Override
    protected int getCount() {
        return promoses.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Promos promos = promoses.get(position);
        // The promo field is printed with %d before the description, so promo 2 with desc "满减"
        // gives "2. 满减". This requires promo to be an integral type.
        holder.holder(R.id.event_name,TextView.class).setText(String.format("%d. %s",promos.promo,promos.desc));
        // endtime goes through %s, so it appears as its string form with no date formatting
        // applied.
        holder.holder(R.id.event_time,TextView.class).setText(String.format("结束时间：%s",promos.endtime));
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        ViewHolder holder = new ViewHolder(convertView);
        holder.holder(R.id.event_name);
        holder.holder(R.id.event_time);
        return holder;
    }
}
