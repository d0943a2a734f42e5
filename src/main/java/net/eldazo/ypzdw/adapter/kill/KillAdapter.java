/*
 * Binds a list of flash-sale products into list rows. newHolder registers the seven view ids a row
 * uses, and onBindHolder fills them from the Product at that position. getCount reports the whole
 * list. Each row shows the image, comname, factory, a size line with the purchase limit, the sale
 * price and the original price struck through. A tag view appears only when inventory or activity
 * stock is below one or below minnum.
 */
package net.eldazo.ypzdw.adapter.kill;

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

    /**
     * Held by reference, not copied, so getCount and onBindHolder always read the caller's current
     * list.
     */
    private ArrayList<Product> products;

    public KillAdapter(Context context, int holderLayout, ArrayList<Product> products) {
        super(context, holderLayout);
        this.products = products;
    }

    @Override
    protected int getCount() {
        return products.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Product product = products.get(position);
        ImageUitl.load(product.pic, holder.holder(R.id.kill_image, SimpleDraweeView.class));
        holder.holder(R.id.kill_name, TextView.class).setText(product.comname);
        holder.holder(R.id.kill_company, TextView.class).setText(product.factory);
        // Builds specification/utils(限limitnum). For example, 10g, 盒 and 5 give 10g/盒(限5). The %d
        // conversion throws IllegalFormatConversionException unless limitnum is an integral type.
        holder.holder(R.id.kill_size, TextView.class)
                .setText(String.format("%s/%s(限%d)",
                        product.specification, product.utils, product.limitnum));
        holder.holder(R.id.kill_price, TextView.class)
                .setText(String.format("¥ %.2f", product.saleprice));

        TextView price = holder.holder(R.id.kill_org_price, TextView.class);
        price.getPaint().setAntiAlias(true);
        // setFlags replaces the paint's flags with anti-aliasing plus strike-through, so the
        // original price is drawn crossed out.
        price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        price.setText(String.format("¥ %.2f", product.price));


        TextView killTag = (TextView) holder.holder(R.id.kill_tag);
        // Reset to GONE before the checks, so a reused holder does not keep the tag from a product
        // it showed earlier.
        killTag.setVisibility(View.GONE);
        // Either branch shows the tag. For example, inventory 10 with minnum 12 shows it here.
        // Inventory 10 with minnum 2 falls through to the same test on activityinventory.
        if (product.inventory < 1 || product.minnum > product.inventory) {
            killTag.setVisibility(View.VISIBLE);
        } else if (product.activityinventory < 1 || product.minnum > product.activityinventory) {
            killTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        BaseAdapter.ViewHolder holder = new ViewHolder(convertView);
        holder.holder(R.id.kill_image);
        holder.holder(R.id.kill_name);
        holder.holder(R.id.kill_company);
        holder.holder(R.id.kill_size);
        holder.holder(R.id.kill_price);
        holder.holder(R.id.kill_org_price);
        holder.holder(R.id.kill_tag);
        return holder;
    }
}
