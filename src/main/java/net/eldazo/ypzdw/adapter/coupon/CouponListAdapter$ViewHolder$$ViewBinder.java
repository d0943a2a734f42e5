/*
 * Binds the nine views of a coupon list row to the fields of CouponListAdapter.ViewHolder, and
 * clears them again. bind looks each id up as a required view through ButterKnife's Finder and
 * casts it to its field's type. unbind sets every field back to null.
 */
package net.eldazo.ypzdw.adapter.coupon;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.eldazo.ypzdw.R;

public class CouponListAdapter$ViewHolder$$ViewBinder<T extends CouponListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * If a lookup or a cast fails, the quoted text names the field in the failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_rmb_symbol, "field 'tvRmbSymbol'");
    target.tvRmbSymbol = finder.castView(view, R.id.tv_rmb_symbol, "field 'tvRmbSymbol'");
    view = finder.findRequiredView(source, R.id.tv_coupon_amount, "field 'tvCouponAmount'");
    target.tvCouponAmount = finder.castView(view, R.id.tv_coupon_amount, "field 'tvCouponAmount'");
    view = finder.findRequiredView(source, R.id.tv_coupon_shopname, "field 'tvCouponShopname'");
    target.tvCouponShopname = finder.castView(view, R.id.tv_coupon_shopname, "field 'tvCouponShopname'");
    view = finder.findRequiredView(source, R.id.layout_amount, "field 'layoutAmount'");
    target.layoutAmount = finder.castView(view, R.id.layout_amount, "field 'layoutAmount'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_condition, "field 'tvCouponUseCondition'");
    target.tvCouponUseCondition = finder.castView(view, R.id.tv_coupon_use_condition, "field 'tvCouponUseCondition'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_des, "field 'tvCouponUseDes'");
    target.tvCouponUseDes = finder.castView(view, R.id.tv_coupon_use_des, "field 'tvCouponUseDes'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_time, "field 'tvCouponUseTime'");
    target.tvCouponUseTime = finder.castView(view, R.id.tv_coupon_use_time, "field 'tvCouponUseTime'");
    view = finder.findRequiredView(source, R.id.tv_coupon_out_date, "field 'tvCouponOutDate'");
    target.tvCouponOutDate = finder.castView(view, R.id.tv_coupon_out_date, "field 'tvCouponOutDate'");
    // layoutDown is declared as a plain View, so it is assigned without a castView call.
    view = finder.findRequiredView(source, R.id.layout_down, "field 'layoutDown'");
    target.layoutDown = view;
  }

  /**
   * Clears every field that bind set, so the holder has to be bound again before its views are
   * used.
   */
  @Override public void unbind(T target) {
    target.tvRmbSymbol = null;
    target.tvCouponAmount = null;
    target.tvCouponShopname = null;
    target.layoutAmount = null;
    target.tvCouponUseCondition = null;
    target.tvCouponUseDes = null;
    target.tvCouponUseTime = null;
    target.tvCouponOutDate = null;
    target.layoutDown = null;
  }
}
