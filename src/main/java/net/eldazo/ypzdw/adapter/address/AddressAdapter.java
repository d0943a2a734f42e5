/*
 * Binds a caller-supplied list of Product records, used here as addresses, to rows of a
 * caller-supplied layout through the BaseAdapter holder pattern. newHolder caches each row's child
 * views once, and onBindHolder then fills in name, phone and area name for one position. It shows
 * the marker view only for the default address.
 */
package net.eldazo.ypzdw.adapter.address;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Product;

public class AddressAdapter extends BaseAdapter {
    
    private List<Product> addressList;

    public AddressAdapter(Context context, int layout, List<Product> addressList) {
        super(context, layout);
        this.addressList = addressList;
    }

    @Override
    protected int getCount() {
        return addressList.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Product address = addressList.get(position);
        //收货人
        holder.holder(R.id.address_list_name, TextView.class).setText(address.uname);
        //电话
        holder.holder(R.id.address_list_phone, TextView.class).setText(address.phone);
        //收货地址
        holder.holder(R.id.address_list_address, TextView.class).setText(address.areaname);
        //1=默认
        if(address.isdefault == 1){
            holder.holder(R.id.address_list_choose,View.class).setVisibility(View.VISIBLE);
        }else{
            holder.holder(R.id.address_list_choose,View.class).setVisibility(View.INVISIBLE);
        }
        // A new listener is made on each bind and captures the current position, so a recycled row
        // never keeps the position of the item it showed before.
        ClickListener cl = new ClickListener(position);
        holder.holder(R.id.address_list_editor).setOnClickListener(cl);
    }
    @Override
    public ViewHolder newHolder(View parentView) {
        ViewHolder holder = new ViewHolder(parentView);
        // Each id registered here is cached so onBindHolder can look the view up by id.
        holder.holder(R.id.address_list_name);
        holder.holder(R.id.address_list_phone);
        holder.holder(R.id.address_list_address);
        holder.holder(R.id.address_list_choose);
        holder.holder(R.id.address_list_editor);
        return holder;
    }
    
    class ClickListener implements View.OnClickListener{

        private int position;
        public ClickListener(int position) {
            this.position=position;
        }
        @Override
        public void onClick(View v) {
        }
    }
}
