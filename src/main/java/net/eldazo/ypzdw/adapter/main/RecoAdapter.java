/*
 * Shows at most the first ten products of the given list. getCount caps the count, and
 * onBindHolder fills an image, a text line and a price from the Product at each position.
 * newHolder registers the three view ids used. The price is a single value when lowprice equals
 * hightprice, otherwise a range.
 */
package net.eldazo.ypzdw.adapter.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.util.ImageUitl;

/**
 * 推荐
 */
public class RecoAdapter
        extends BaseAdapter {

    private ArrayList<Product> products;

    public RecoAdapter(Context context, int convertResId, ArrayList<Product> products) {
        super(context, convertResId);
        this.products = products;
    }

    @Override
    protected int getCount() {
        // Caps the count at ten. 14 products report 10 items, and 3 products report 3.
        return products.size() <= 10 ? products.size() : 10;
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Product product = products.get(position);
        ImageUitl.load(product.pic, holder.holder(R.id.push_image, SimpleDraweeView.class));
        // Joins productname, specification and utils. For example, X, 10g and 盒 give "X 10g/盒".
        holder.holder(R.id.push_tv, TextView.class)
                .setText(String.format("%s %s/%s",
                        product.productname, product.specification, product.utils));

        //是否是固定价格
        float lowprice = product.lowprice;
        float hightprice = product.hightprice;
        // Exact float comparison. Equal bounds of 12.5 give ¥ 12.50, while 12.5 and 20 give ¥
        // 12.50~20.00.
        if (lowprice == hightprice) {
            holder.holder(R.id.push_price, TextView.class)
                    .setText(String.format("¥ %.2f", product.lowprice));
        } else {
            holder.holder(R.id.push_price, TextView.class)
                    .setText(String.format("¥ %.2f~%.2f", product.lowprice, product.hightprice));
        }
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        BaseAdapter.ViewHolder holder = new ViewHolder(convertView, R.drawable.bg_sel_trans_to_bg);
        holder.holder(R.id.push_image);
        holder.holder(R.id.push_tv);
        holder.holder(R.id.push_price);
        return holder;
    }
}
