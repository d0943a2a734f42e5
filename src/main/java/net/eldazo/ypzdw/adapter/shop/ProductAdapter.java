/*
 * Binds Product records to rows showing an image, a name, a specification with its unit, the
 * manufacturer and a price. newHolder looks up six view ids and gives the holder the same
 * background drawable that SearchAdapter uses. onBindHolder fills five of those views for each
 * position.
 */
package net.eldazo.ypzdw.adapter.shop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.util.ImageUitl;

public class ProductAdapter extends BaseAdapter {

    private ArrayList<Product> products;

    public ProductAdapter(Context context, int resId, ArrayList<Product> products) {
        super(context, resId);
        this.products = products;
    }

    @Override
    protected int getCount() {
        return products.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Product product = products.get(position);
        // The image is loaded straight from product.pic. Unlike QualifyAdapter, there is no
        // placeholder for an empty path here.
        ImageUitl.load(product.pic,holder.holder(R.id.detail_product_image,SimpleDraweeView.class));
        holder.holder(R.id.detail_product_name, TextView.class).setText(product.comname);
        // Joins specification and utils with a slash, so "10mg" and "盒" give "10mg/盒".
        holder.holder(R.id.detail_product_size, TextView.class).setText(String.format("%s/%s", product.specification, product.utils));
        holder.holder(R.id.detail_product_company, TextView.class).setText(product.factory);
        // The price is rounded to two decimals, so 12.5 gives "¥ 12.50". String.format without a
        // Locale uses the default locale, so some locales show a comma as the decimal separator.
        holder.holder(R.id.detail_product_price, TextView.class).setText(String.format("¥ %.2f", product.price));
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        ViewHolder holder = new ViewHolder(convertView,R.drawable.bg_sel_trans_to_bg);
        holder.holder(R.id.detail_product_image);
        holder.holder(R.id.detail_product_name);
        holder.holder(R.id.detail_product_size);
        holder.holder(R.id.detail_product_company);
        holder.holder(R.id.detail_product_price);
        holder.holder(R.id.detail_product_event);
        return holder;
    }

}
