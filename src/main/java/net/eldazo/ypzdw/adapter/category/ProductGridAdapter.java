/*
 * BaseAdapter for a grid of products: getView inflates a cell once per recycled view, keeps its
 * four child views in a ViewHolder stored as the view's tag, and fills them from the product at
 * that position. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged for the grid to follow. getItem and getItemId return null and 0, so item
 * data has to come from the caller's own list.
 */
package net.eldazo.ypzdw.adapter.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.util.ImageUitl;

/**
 * Grid cells of the product list, with the same fields as ProductListAdapter.
 */
public class ProductGridAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Product> products;

    public ProductGridAdapter(Context context, ArrayList<Product> products) {
        mLayoutInflater = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_product_grid_item, viewGroup, false);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.product_img);
            holder.name = (TextView) convertView.findViewById(R.id.product_name);
            holder.company = (TextView) convertView.findViewById(R.id.product_company);
            holder.price = (TextView) convertView.findViewById(R.id.product_price);
            // The holder rides on the view's tag, so a recycled view skips the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Product p = products.get(i);
        ImageUitl.load(p.pic, holder.image);
        // comname and specification are joined with no separator.
        holder.name.setText(p.comname + p.specification);
        holder.company.setText(p.factory);
        String maxPrice = String.format("%.2f", p.maxprice);
        String minPrice = String.format("%.2f", p.minprice);
        // Compares after rounding to two places: 12.001 and 12.004 both read 12.00 and show one
        // price, while 10 and 12.5 show ¥ 10.00 ~ 12.50.
        if (maxPrice.equals(minPrice)) {
            holder.price.setText("¥ " + maxPrice);
        } else {
            holder.price.setText("¥ " + minPrice + " ~ " + maxPrice);
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView image;
        TextView name;
        TextView company;
        TextView price;
    }
}
