/*
 * Shows at most the first six products of the given list. getCount caps the count, and
 * onBindHolder fills an image, comname, sale price and struck-through original price from the
 * Product at each position. newHolder registers the four view ids those lookups use and passes the
 * holder an extra drawable resource.
 */
package net.eldazo.ypzdw.adapter.main;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.util.ImageUitl;

/**
 * 秒杀
 */
public class KillAdapter
        extends BaseAdapter {

    private ArrayList<Product> products;

    public KillAdapter(Context context, int holderLayout, ArrayList<Product> products) {
        super(context, holderLayout);
        this.products = products;
    }

    @Override
    protected int getCount() {
        // Caps the count at six. A list of 9 products reports 6 items, and a list of 4 reports 4.
        return products.size() <= 6 ? products.size() : 6;
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Product product = products.get(position);
        ImageUitl.load(product.pic, holder.holder(R.id.detail_product_image, SimpleDraweeView.class));
        holder.holder(R.id.detail_product_name, TextView.class).setText(product.comname);
        holder.holder(R.id.detail_product_price, TextView.class)
                .setText(String.format("¥ %.2f", product.saleprice));

        // The view with id detail_product_company carries the original price, drawn struck
        // through, not a company name.
        TextView price = holder.holder(R.id.detail_product_company, TextView.class);
        price.getPaint().setAntiAlias(true);
        // setFlags overwrites the paint flags with anti-aliasing and strike-through together.
        price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        price.setText(String.format("¥ %.2f", product.price));
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        // This holder gets the drawable bg_sel_trans_to_bg as a second constructor argument,
        // unlike the one in the kill package.
        BaseAdapter.ViewHolder holder = new ViewHolder(convertView, R.drawable.bg_sel_trans_to_bg);

        holder.holder(R.id.detail_product_image);
        holder.holder(R.id.detail_product_name);
        holder.holder(R.id.detail_product_price);
        holder.holder(R.id.detail_product_company);
        return holder;
    }
}
