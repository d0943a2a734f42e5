/*
 * Shows the coupons for one seller and lets the user pick one by tapping a row. getView reuses row
 * views through ViewHolder and fills the icon, description, condition and end date from the
 * Coupon. It then sets the checkbox from the selection held by the CouponUtil singleton. A tap
 * toggles the checkbox, updates that shared selection and the platform-coupon list, and calls
 * notifyDataSetChanged so every row re-reads its checked state. Call setSalerId before rows are
 * tapped, because mSalerId keys every selection call and is 0 until it is set.
 */
package net.eldazo.ypzdw.adapter.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.tool.util.BaseUtil;
import net.eldazo.ypzdw.tool.util.CouponUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;

public class CouponUseListAdapter extends BaseAdapter {

    /**
     * The seller whose coupon selection this list edits; every CouponUtil call is keyed by it.
     */
    private int mSalerId;
    private List<Coupon> mCoupons;
    private Context mContext;

    /**
     * ButterKnife.bind in the constructor fills each annotated field from the view in the row with
     * the matching id.
     */
    static class ViewHolder {
        @Bind(R.id.rootView)
        View rootView;
        @Bind(R.id.cb_coupon)
        CheckBox cbCoupon;
        @Bind(R.id.iv_coupon_type)
        ImageView ivCouponType;
        @Bind(R.id.tv_coupon_use_condition)
        TextView tvCouponUseCondition;
        @Bind(R.id.layout_coupon_type)
        LinearLayout layoutCouponType;
        @Bind(R.id.tv_coupon_use_range)
        TextView tvCouponUseRange;
        @Bind(R.id.tv_coupon_use_des)
        TextView tvCouponUseDes;

        @Bind(R.id.tv_coupon_use_valid)
        TextView tvCouponUseValid;
        @Bind(R.id.tv_coupon_use_time)
        TextView tvCouponUseTime;

        ViewHolder(View view){
            ButterKnife.bind(this,view);
        }
    }

    public CouponUseListAdapter(List<Coupon> coupons, Context context) {
        mCoupons = coupons;
        mContext = context;
    }

    public void setSalerId(int salerId){
        mSalerId = salerId;
    }

    @Override
    public int getCount() {

        return mCoupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return mCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, so an id follows the row's place in the list, not the coupon.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Coupon coupon = (Coupon) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, and the holder is stored as its tag so a
            // recycled view skips the lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_use_coupon_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // types 0 and 1 are platform coupons, 2 and 3 are store coupons
        if (coupon.type == 0 || coupon.type == 1) {
            holder.ivCouponType.setImageResource(R.mipmap.ic_coupon_platform);
            if (coupon.type == 0) {
                holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_platform_all_use));
            } else if (coupon.type == 1) {
                holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_platform_limit_use));
            }
        } else {
            // Store coupons (types 2 and 3) get a blue icon when is_usable is 1 and a gray one
            // otherwise, while platform coupons always get the platform icon.
            if (coupon.type == 2) {
                if (coupon.is_usable == 1) {
                    holder.ivCouponType.setImageResource(R.mipmap.ic_coupon_shop_blue);
                } else {
                    holder.ivCouponType.setImageResource(R.mipmap.ic_coupon_shop_gray);
                }
                holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_store_all_use));
            } else if (coupon.type == 3) {
                if (coupon.is_usable == 1) {
                    holder.ivCouponType.setImageResource(R.mipmap.ic_coupon_shop_blue);
                } else {
                    holder.ivCouponType.setImageResource(R.mipmap.ic_coupon_shop_gray);
                }
                holder.tvCouponUseDes.setText(mContext.getResources().getString(R.string.coupon_type_store_limit_use));
            }
        }

        // Only usable coupons show the checkbox; GONE also removes the space it takes up.
        if (coupon.is_usable == 1) {
            holder.cbCoupon.setVisibility(View.VISIBLE);
        } else {
            holder.cbCoupon.setVisibility(View.GONE);
        }

        // The pattern ".00" always gives two decimals: 12.5 becomes "12.50", and 0.5 becomes ".50"
        // because no integer digit is required.
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String amount = decimalFormat.format(coupon.amount);
        holder.tvCouponUseCondition.setText(mContext.getResources().getString(R.string.coupon_mini_order_amount_condition_use_des,
                coupon.minimal_order_amount, amount));
        // valid_end_date is turned into a string and formatted with the date pattern by
        // BaseUtil.formatDate.
        holder.tvCouponUseTime.setText(BaseUtil.formatDate(coupon.valid_end_date+"","yyyy-MM-dd"));

        // The final copy lets the listener reach this binding's holder. Each getView replaces the
        // previous listener, so a recycled row acts on its current coupon.
        final ViewHolder holder1 = holder;
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("couponUseListAdapter","rootView is clicked!");
                // A coupon that is not usable is only listed: its hidden box must not toggle.
                if (coupon.is_usable != 1)
                    return;
                // performClick toggles the checkbox, so the isChecked calls below read the new
                // state.
                holder1.cbCoupon.performClick();
                // Copies the displayed condition text onto the coupon before the coupon is stored
                // in the selection.
                coupon.useDes = holder1.tvCouponUseCondition.getText().toString();
                if (holder1.cbCoupon.isChecked()) {
                    CouponUtil.getInstance().addChoosedCoupon(mSalerId, coupon);
                } else {
                    CouponUtil.getInstance().removeChoosedCoupon(mSalerId);
                }

                if (coupon.type == 0 || coupon.type == 1) {
                    if (holder1.cbCoupon.isChecked()) {
                        CouponUtil.getInstance().addChoosedPlatformCoupon(mSalerId, coupon);
                    } else {
                        CouponUtil.getInstance().removeChoosedPlatformCoupon(coupon);
                    }
                } else {
                    // Tapping a store coupon, whether it is being chosen or cleared, removes the
                    // first platform coupon whose saler_id matches this seller.
                    Coupon shouldRemoveCoupon = null;
                    for (Coupon item : CouponUtil.getInstance().getChoosedPlatformCouponList()) {
                        if (item.saler_id == mSalerId) {
                            shouldRemoveCoupon = item;
                            break;
                        }
                    }
                    if (shouldRemoveCoupon != null) {
                        CouponUtil.getInstance().removeChoosedPlatformCoupon(shouldRemoveCoupon);
                    }
                }

                // Redraws all rows, so each checkbox is reset from getChoosedCoupon below and rows
                // that are no longer selected become unchecked.
                CouponUseListAdapter.this.notifyDataSetChanged();
            }
        });

        // A row is checked only when its coupon id equals the one selected for this seller; when
        // none is selected, every row is unchecked.
        Coupon mCoupon = CouponUtil.getInstance().getChoosedCoupon(mSalerId);
        if(mCoupon != null && (coupon.id == mCoupon.id)){
            holder.cbCoupon.setChecked(true);
        }else{
            holder.cbCoupon.setChecked(false);
        }

        return convertView;
    }
}
