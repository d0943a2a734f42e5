/*
 * Shows the user's collected products in a list built on the shared BaseAdapter base class. Each
 * row shows the image, name and a price formatted to two decimals. In edit mode the row's check
 * area is visible and reflects the product's isCheck flag. Outside edit mode, the cart button
 * sends the product's goodsid and minnum to the app's API, and the reply is shown as a tip.
 */
package net.eldazo.ypzdw.adapter.collect;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.ImageUitl;

public class CProductAdapter extends BaseAdapter {

    private ArrayList<Product> products;

    public CProductAdapter(Context context, int resLayoutId,ArrayList<Product> products) {
        super(context, resLayoutId);
        this.products = products;
    }

    @Override
    protected int getCount() {
        return products.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        final  Product p = products.get(position);
        SimpleDraweeView img = holder.holder(R.id.collect_image,SimpleDraweeView.class);
        ImageUitl.load(p.pic,img);
        holder.holder(R.id.collect_product_name,TextView.class).setText(p.comname);
        holder.holder(R.id.collect_price,TextView.class).setText(String.format("¥ %.2f",Float.valueOf(p.price)));
        // isEdit is read per product, so the caller switches edit mode by setting the flag on
        // every product and redrawing.
        if(p.isEdit){
            holder.holder(R.id.check_layout).setVisibility(View.VISIBLE);
        }else{
            holder.holder(R.id.check_layout).setVisibility(View.GONE);
        }
        CheckBox check = holder.holder(R.id.collect_check,CheckBox.class);
        // The checkbox is always synced from the model, because a recycled row would otherwise
        // keep the previous product's tick.
        check.setChecked(p.isCheck);

        // A new listener is attached on every bind, so a recycled row always acts on the product
        // it currently shows, captured as the final p.
        holder.holder(R.id.collect_shop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In edit mode the tap is ignored, so editing cannot add items to the cart.
                if(!p.isEdit) {
                    Medicinal app = (Medicinal) mContext.getApplicationContext();
                    app.api.addToCart(p.goodsid,p.minnum,new API.ResponseListener() {
                        @Override
                        public void onResponse(int code, String msg, String response) {
                            // A code of 1 is treated as success and shows a fixed message; any
                            // other code shows the server's msg text.
                            if(code == 1){
                                CProductAdapter.this.Tips("加入成功");
                            }else {
                                CProductAdapter.this.Tips(msg);
                            }
                        }

                        @Override
                        public void onErrorResponse(String errorMsg) {
                            CProductAdapter.this.Tips(errorMsg);
                        }
                    });
                }
            }
        });

    }

    @Override
    public ViewHolder newHolder(View convertView) {
        ViewHolder holder = new ViewHolder(convertView);
        holder.holder(R.id.collect_image);
        holder.holder(R.id.collect_product_name);
        holder.holder(R.id.collect_price);
        holder.holder(R.id.collect_shop);
        holder.holder(R.id.check_layout);
        holder.holder(R.id.collect_check);
        return holder;
    }
}
