/*
 * Shows a read-only list of coupons, each row with the amount, minimum order, shop name, type text
 * and validity dates. mType is fixed at construction and picks the styling. A value of 1 or 2
 * gives gray text and a gray bottom background, 2 also shows the out-date label, and any other
 * value gives black and red text with the normal background. Rows have no click handling. setData
 * only swaps the list reference until notifyDataSetChanged is called.
 */
package net.eldazo.ypzdw.adapter.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.tool.util.BaseUtil;

public class CouponListAdapter extends BaseAdapter {

    private List<Coupon> mCoupons;
    private Context      mContext;
    /**
     * Read only in getView. The values 1 and 2 select the gray styling, and 2 alone shows
     * tvCouponOutDate.
     */
    private int          mType;

    public CouponListAdapter(List<Coupon> coupons, Context context, int type) {
        mCoupons = coupons;
        mContext = context;
        mType = type;
    }

    public void setData(List<Coupon> coupons) {
        mCoupons = coupons;
    }

    @Override
    public int getCount() {
        // The list must be non-null, set either in the constructor or through setData.
        return mCoupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return mCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a coupon when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Coupon coupon = getItem(position);
        // A row is inflated only when there is no recycled view. Its holder is stored in the tag
        // and reused, so each styled property below is set on every call.
        ViewHolder holder = null; //view lookup cache
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_coupon_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The ".00" pattern gives two decimals and no forced integer digit: 8 gives "8.00", 0.5
        // gives ".50".
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String        amount        = decimalFormat.format(coupon.amount);

        holder.tvCouponAmount.setText(amount);
        holder.tvCouponUseCondition.setText(mContext.getResources().getString(R.string.coupon_mini_order_amount, coupon.minimal_order_amount));
        holder.tvCouponShopname.setText(coupon.vendor_name);
        // Type 0 and 1 are the platform-wide and platform-limited texts, 2 and 3 the store-wide
        // and store-limited ones. Any other type sets no text, so a recycled row keeps the text
        // from the coupon it showed before.
        if(coupon.type == 0 || coupon.type == 1){
            if(coupon.type == 0)
                holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_platform_all_use));
            else
                holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_platform_limit_use));
        } else if(coupon.type == 2){
            holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_store_all_use));
        } else if(coupon.type == 3){
            holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_store_limit_use));
        }
        // Both branches set the same four properties, so a reused row never keeps the colours or
        // background of the other style.
        if(mType == 1 || mType == 2){
            holder.tvCouponShopname.setTextColor(mContext.getResources().getColor(R.color.gray_4_coupon));
            holder.tvRmbSymbol.setTextColor(mContext.getResources().getColor(R.color.gray_4_coupon));
            holder.tvCouponAmount.setTextColor(mContext.getResources().getColor(R.color.gray_4_coupon));
            holder.layoutDown.setBackgroundResource(R.mipmap.ic_coupon_list_down_gray);
        } else {
            holder.tvCouponShopname.setTextColor(mContext.getResources().getColor(R.color.black_4_coupon));
            holder.tvRmbSymbol.setTextColor(mContext.getResources().getColor(R.color.red_4_coupon));
            holder.tvCouponAmount.setTextColor(mContext.getResources().getColor(R.color.red_4_coupon));
            holder.layoutDown.setBackgroundResource(R.mipmap.ic_coupon_list_down);
        }

        // Only mType 2 shows this label; every other value hides it with GONE, which also frees
        // its space.
        if(mType == 2){
            holder.tvCouponOutDate.setVisibility(View.VISIBLE);
        } else {
            holder.tvCouponOutDate.setVisibility(View.GONE);
        }
        // Both dates become strings by joining them with "" and are formatted as "MM.dd" for the
        // start and end slots of coupon_use_time.
        String use_time = mContext.getResources().getString(R.string.coupon_use_time,
                BaseUtil.formatDate("" + coupon.valid_start_date, "MM.dd"),
                BaseUtil.formatDate("" + coupon.valid_end_date, "MM.dd"));
        holder.tvCouponUseTime.setText(use_time);
        return convertView;
    }

    /**
     * Filled by ButterKnife.bind through the matching ViewBinder. Every id must exist in
     * layout_coupon_list_item.
     */
    static class ViewHolder {
        @Bind(R.id.tv_rmb_symbol)           TextView tvRmbSymbol;
        @Bind(R.id.tv_coupon_amount)        TextView tvCouponAmount;
        @Bind(R.id.tv_coupon_shopname)      TextView tvCouponShopname;
        @Bind(R.id.layout_amount)           LinearLayout layoutAmount;
        @Bind(R.id.tv_coupon_use_condition) TextView tvCouponUseCondition;
        @Bind(R.id.tv_coupon_use_des)       TextView tvCouponUseDes;
        @Bind(R.id.tv_coupon_use_time)      TextView tvCouponUseTime;
        @Bind(R.id.tv_coupon_out_date)      TextView tvCouponOutDate;
        @Bind(R.id.layout_down)             View     layoutDown;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
