/*
 * Shows the user's collected shops in a list built on the shared BaseAdapter base class. Each row
 * gets a logistics label, a row of level icons rebuilt from LevelUtil.levelCount, the shop name,
 * and the company name in full-width parentheses. An edit-mode checkbox follows the shop's isEdit
 * and isCheck flags. The icon size is converted from dp to pixels once in the constructor and
 * reused for every row.
 */
package net.eldazo.ypzdw.adapter.collect;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.util.LevelUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;

public class CShopAdapter extends BaseAdapter {

    private ArrayList<Shop> shops;
    private int width = 0;
    private int height = 0;

    public CShopAdapter(Context context, int resLayoutId,ArrayList<Shop> shops) {
        super(context, resLayoutId,true);
        this.shops = shops;
        // Each level icon is 16 by 12 dp, converted once here so binding does not repeat the
        // conversion for every icon.
        width = UIUtil.dipToPx(context,16);
        height = UIUtil.dipToPx(context,12);
    }

    @Override
    protected int getCount() {
        return shops.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Shop shop = shops.get(position);

        // Only islogistics == 1 gets the "统一物流" label; any other value, including 0, gets "自主物流".
        if(shop.islogistics == 1){
            holder.holder(R.id.collect_shop_express,TextView.class).setText("统一物流");
        } else{
            holder.holder(R.id.collect_shop_express,TextView.class).setText("自主物流");
        }
        // The fee view is hidden on every bind, whatever the shop's data.
        holder.holder(R.id.collect_shop_fee).setVisibility(View.GONE);

        // result[0] is the icon count, result[1] the icon resource
        int[] result = LevelUtil.levelCount(shop.level);
        LinearLayout layout = holder.holder(R.id.collect_level_layout,LinearLayout.class);
        // Old icons are cleared first, because a recycled row still holds the previous shop's
        // icons; without this they would pile up.
        layout.removeAllViews();

        // For example, a result of {3, icon} adds three ImageViews, each showing that icon at the
        // 16 by 12 dp size.
        for(int i=0;i<result[0];i++){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(result[1]);
            layout.addView(iv,lp);
        }

        holder.holder(R.id.collect_shop_name,TextView.class).setText(shop.shopname);
        holder.holder(R.id.collect_company_name,TextView.class).setText(String.format("（%s）", shop.wname));

        CheckBox check = holder.holder(R.id.collect_shop_check,CheckBox.class);
        if(shop.isEdit){
            check.setVisibility(View.VISIBLE);
        }else{
            check.setVisibility(View.GONE);
        }
        // The checked state is set even while the box is hidden, so it is already correct when
        // edit mode shows it.
        check.setChecked(shop.isCheck);
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        ViewHolder holder = new ViewHolder(convertView,R.drawable.bg_sel_white_to_white_press);
        holder.holder(R.id.collect_shop_name);
        holder.holder(R.id.collect_company_name);
        holder.holder(R.id.collect_shop_check);
        holder.holder(R.id.collect_level_layout);
        holder.holder(R.id.collect_shop_express);
        holder.holder(R.id.collect_shop_fee);
        return holder;
    }

}
