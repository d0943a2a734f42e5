/*
 * Lists the sellers offering a product, one row per ProductSalersList entry, showing name,
 * company, price, a logistics label, a row of level stars and a cart button. The constructor
 * caches the inflater and the star size in pixels. getView reuses rows through ViewHolder and
 * rebuilds the star row on every call. The cart button sends the seller's goods id and minimum
 * quantity through the application's API object and reports the outcome in a toast.
 */
package net.eldazo.ypzdw.adapter.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.ProductSalersList;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LevelUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;

public class GoodsDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<ProductSalersList> productSalersList = null;
    /*
        设定星星宽高
     */

    private int width ;

    /**
     * width and height are computed once in the constructor from 16 by 12 dp, so every star
     * ImageView gets the same pixel size.
     */
    private int height;
    public GoodsDetailAdapter(Context context, List<ProductSalersList> productSalersList) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.productSalersList = productSalersList;
        width = UIUtil.dipToPx(context,16.0F);
        height = UIUtil.dipToPx(context,12.0F);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return productSalersList == null ? 0 : productSalersList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads productSalersList directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated against the parent without being attached, so the parent's
            // layout params apply. The views found in it are cached in the tag.
            convertView = mLayoutInflater.inflate(
                    R.layout.activity_goods_item, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.goods_detail_item_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.goods_detail_item_price);

            /*
                物流 方式
             */
            viewHolder.wuliu = (TextView) convertView.findViewById(R.id.goods_detail_item_logist_style);
            viewHolder.payStyle = (TextView) convertView.findViewById(R.id.goods_detail_item_logist_youhui);
            viewHolder.company = (TextView) convertView.findViewById(R.id.goods_detail_item_company);

            /*
                星星级别布局
             */
            viewHolder.logistLayout = (LinearLayout) convertView.findViewById(R.id.goods_detail_item_logist_layout);
            viewHolder.starLayout = (LinearLayout) convertView.findViewById(R.id.level_layout);
            viewHolder.shopCar = (ImageView) convertView.findViewById(R.id.shop_car);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The pay-style label is hidden on every bind, for new and recycled rows alike.
        viewHolder.payStyle.setVisibility(View.GONE);

        final ProductSalersList productSalers = productSalersList.get(position);
//      物流方式判断
        int logist = productSalers.getLogist();
        if(logist==0){
            viewHolder.wuliu.setText("自主物流");
        }else if(logist==1){
            viewHolder.wuliu.setText("统一物流");
        }

//      星星星多少
        int level = productSalers.getLevel();
        // levelCount gives the number of stars in result[0] and the drawable id for each star in
        // result[1]. The layout is emptied first so a recycled row does not keep the previous
        // seller's stars.
        int[] result = LevelUtil.levelCount(level);
        LinearLayout linearLayout = viewHolder.starLayout;
        linearLayout.removeAllViews();
        for (int i = 0; i < result[0]; i++) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

//          给布局封装上图片
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(result[1]);
            linearLayout.addView(imageView, lp);
        }

        LogUtil.i("ResultSize", result[0]);

        viewHolder.name.setText(productSalers.getName());
        // The company name is wrapped in full-width parentheses. The price gets a yen sign and two
        // decimals, so 12.5 becomes "¥ 12.50".
        viewHolder.company.setText(String.format("（%s）", productSalers.getWname()));
        viewHolder.price.setText(String.format("¥ %.2f", productSalers.getPrice()));

        viewHolder.shopCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context must be the Medicinal subclass or this cast throws
                // ClassCastException; its api object sends the request.
                final Medicinal medicinal = (Medicinal) context.getApplicationContext();
                medicinal.api.addToCart(productSalers.getGoodsid(),productSalers.getMinnum(),new API.ResponseListener(){

                    @Override
                    public void onResponse(int mResult,String mMsg, String mData) {
                        // mResult 1 means the item was added. Any other code shows the server's
                        // message, and a failed request shows the error text.
                        if (mResult == 1) {
                            Toast.makeText(context, "加入成功",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, mMsg,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return convertView;
    }


    /**
     * A plain holder whose fields are filled by findViewById when a row is first inflated.
     */
    static class ViewHolder {
        TextView name;
        TextView price;
        TextView wuliu;
        TextView payStyle;
        TextView company;
        LinearLayout logistLayout;
        LinearLayout starLayout;
        ImageView shopCar;
    }

}
