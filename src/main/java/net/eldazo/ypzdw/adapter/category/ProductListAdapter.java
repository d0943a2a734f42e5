/*
 * Binds a list of Product records into rows of a shared BaseAdapter base class. newHolder calls
 * holder.holder for each view id that onBindHolder later reads by id and type. onBindHolder fills
 * in the image, a name made of comname followed directly by specification, the factory, and a
 * price label.
 */
package net.eldazo.ypzdw.adapter.category;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.util.ImageUitl;

public class ProductListAdapter extends BaseAdapter {
    private ArrayList<Product> products;
    private Context mContext;
    public ProductListAdapter(Context context, int resLayoutId,boolean isLoad,ArrayList<Product> products) {
        super(context, resLayoutId,isLoad);
        this.mContext = context;
        this.products = products;
    }

    @Override
    protected int getCount() {
        return products.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Product p = products.get(position);
        SimpleDraweeView image = holder.holder(R.id.product_img,SimpleDraweeView.class);
        ImageUitl.load(p.pic,image);
        holder.holder(R.id.product_name,TextView.class).setText(p.comname+p.specification);
        holder.holder(R.id.product_company,TextView.class).setText(p.factory);
        // Prices are compared after rounding to two decimals, so values that match at that
        // precision collapse into one: 12.5 and 12.50 both give "12.50" and show as "¥ 12.50",
        // while 9.9 and 12.5 show "¥ 9.90 ~ 12.50".
        String maxPrice = String.format("%.2f",Float.valueOf(p.maxprice));
        String minPrice = String.format("%.2f",Float.valueOf(p.minprice));
        if(maxPrice.equals(minPrice)){
            holder.holder(R.id.product_price,TextView.class).setText("¥ "+maxPrice);
        }else{
            holder.holder(R.id.product_price,TextView.class).setText("¥ "+minPrice+" ~ "+maxPrice);
        }
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        // The second argument is a drawable resource handed to the base ViewHolder along with the
        // row view.
        ViewHolder holder = new ViewHolder(convertView, R.drawable.bg_sel_trans_to_bg);
        holder.holder(R.id.product_img);
        holder.holder(R.id.product_name);
        holder.holder(R.id.product_company);
        holder.holder(R.id.product_price);
        return holder;
    }

}
