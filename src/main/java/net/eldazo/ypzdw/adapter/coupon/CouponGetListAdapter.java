/*
 * Supplies a list widget with rows of coupons the user can claim. Each row shows the amount, the
 * minimum order, the validity dates, the type text and the shop name, plus either a claim button
 * or a claimed icon. Tapping the button shows one shared progress dialog and asks the API held by
 * medicinal to acquire the coupon by id. The reply is toasted, and on result 1 a
 * "dole_coupon_success" broadcast is sent so other components can react. setData only swaps the
 * list reference; the widget redraws once notifyDataSetChanged is called.
 */
package net.eldazo.ypzdw.adapter.coupon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.List;

import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.BaseUtil;

public class CouponGetListAdapter extends BaseAdapter {

    private List<Coupon> mCoupons;
    private Context mContext;

    private Medicinal medicinal;

    /**
     * One dialog serves every row. A click shows it, and both API callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    public CouponGetListAdapter(List<Coupon> coupons, Context context, Medicinal medicinal) {
        mCoupons = coupons;
        mContext = context;
        this.medicinal = medicinal;

        // The dialog is built once with mContext, so that context must be able to host a dialog
        // when a row is tapped.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getResources().getString(R.string.committing));
    }

    public void setData(List<Coupon> coupons) {
        mCoupons = coupons;
    }

    @Override
    public int getCount() {
        // The list must be non-null, set either here in the constructor or through setData.
        return mCoupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return mCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a coupon when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Coupon coupon = getItem(position);
        // A new row is inflated only when there is no recycled view to reuse. Its holder is kept
        // in the view's tag and fetched again on reuse, so every visibility and listener below is
        // set afresh on each call.
        ViewHolder holder = null; //view lookup cache
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_get_coupon_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The ".00" pattern gives two decimals and no forced integer digit: 12.5 gives "12.50",
        // 0.5 gives ".50".
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String amount = decimalFormat.format(coupon.amount);
        String useCondition = mContext.getResources().getString(R.string.coupon_mini_order_amount, coupon.minimal_order_amount);
        // Both dates are turned into strings by joining them with "" and then formatted as
        // "MM.dd". They fill the start and end slots of coupon_use_time.
        String use_time = mContext.getResources().getString(R.string.coupon_use_time,
                BaseUtil.formatDate("" + coupon.valid_start_date, "MM.dd"),
                BaseUtil.formatDate("" + coupon.valid_end_date, "MM.dd"));
        holder.tvCouponShopName.setText(coupon.vendor_name);
        holder.tvCouponAmount.setText(amount);
        holder.tvCouponCondition.setText(useCondition);
        holder.tvCouponUseDes.setText(BaseUtil.getCouponType(mContext, coupon.type));
        holder.tvCouponUseTime.setText(use_time);

        // Only is_gotten == 1 counts as claimed and shows the icon; any other value shows the
        // claim button. Both branches set both views because a recycled row may still hold the
        // other state.
        if (coupon.is_gotten == 1){
            holder.tvCouponDole.setVisibility(View.GONE);
            holder.ivCouponDole.setVisibility(View.VISIBLE);
        } else {
            holder.tvCouponDole.setVisibility(View.VISIBLE);
            holder.ivCouponDole.setVisibility(View.GONE);
        }
        // The listener is replaced on every call. It captures this call's final coupon, so a
        // recycled row claims the coupon it now shows.
        holder.tvCouponDole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                medicinal.api.acquireCouponList(coupon.id, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        // The dialog is dismissed and the server message is toasted whatever the
                        // result is.
                        progressDialog.dismiss();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        if (result == 1) {//领取成功
                            Intent intent = new Intent();
                            // The broadcast carries only this action, with no extras, so receivers
                            // are not told which coupon was claimed.
                            intent.setAction("dole_coupon_success");
                            mContext.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        // On a request error the error text is toasted and nothing is broadcast.
                        progressDialog.dismiss();
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Filled by ButterKnife.bind through the matching ViewBinder. Every id must exist in
     * layout_get_coupon_list_item.
     */
    static class ViewHolder {
        @Bind(R.id.tv_rmb_symbol)
        TextView tvRmbSymbol;
        @Bind(R.id.tv_coupon_amount)
        TextView tvCouponAmount;
        @Bind(R.id.layout_amount)
        LinearLayout layoutAmount;
        @Bind(R.id.tv_coupon_use_condition)
        TextView tvCouponCondition;
        @Bind(R.id.tv_coupon_use_time)
        TextView tvCouponUseTime;
        @Bind(R.id.tv_coupon_use_des)
        TextView tvCouponUseDes;
        @Bind(R.id.tv_coupon_dole)
        TextView tvCouponDole;
        @Bind(R.id.tv_coupon_shopname)
        TextView tvCouponShopName;
        @Bind(R.id.iv_coupon_dole)
        ImageView ivCouponDole;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
