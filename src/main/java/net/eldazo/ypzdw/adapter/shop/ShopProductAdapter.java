/*
 * Plain list adapter that shows one row per product: image, name, specification/unit text,
 * factory, price, and a promo icon shown only when the product has promos. getView reuses a
 * recycled row when one is given and otherwise inflates the product item layout. It then looks up
 * the child views again on every call.
 */
package net.eldazo.ypzdw.adapter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.util.ImageUitl;

/**
 * 企业的产品的适配器
 */
public class ShopProductAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference and read by getCount, so it must not be null.
     */
    private ArrayList<Product> products;

    public ShopProductAdapter(Context context, ArrayList<Product> products) {
        this.mContext = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // No parent is given, so the layout params on the item layout's root are not applied.
            convertView = View.inflate(mContext, R.layout.layout_product_item, null);
        }

        Product product = products.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.detail_product_image);
        TextView name = (TextView) convertView.findViewById(R.id.detail_product_name);
        TextView size = (TextView) convertView.findViewById(R.id.detail_product_size);
        TextView company = (TextView) convertView.findViewById(R.id.detail_product_company);
        TextView price = (TextView) convertView.findViewById(R.id.detail_product_price);
        ImageView proEvent = (ImageView) convertView.findViewById(R.id.detail_product_event);

        ImageUitl.load(product.pic, image);
        name.setText(product.pname);
        // A specification of "10mg" with utils "box" gives "10mg/box"; a null field prints as
        // "null".
        size.setText(String.format("%s/%s", product.specification, product.utils));
        company.setText(product.factory);
        // Reads price, not the goodsprice the shop list uses; a price of 8 shows as "¥ 8.00".
        price.setText(String.format("¥ %.2f", product.price));
        if (product.promos == null || product.promos.size() == 0) {
            proEvent.setVisibility(View.GONE);
        } else {
            // recycled views may have the icon hidden from an earlier item
            proEvent.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
