/*
 * Copies the views of an inflated coupon list row into a CouponUseListAdapter.ViewHolder and later
 * releases them. bind looks up each id with findRequiredView, which fails with the quoted field
 * description when the id is missing from the row, and then casts the view to the field's type.
 * unbind sets the same nine fields to null, so the holder no longer holds the row's views.
 */
package net.eldazo.ypzdw.adapter.coupon;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.eldazo.ypzdw.R;

public class CouponUseListAdapter$ViewHolder$$ViewBinder<T extends CouponUseListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view passed to ButterKnife.bind from the ViewHolder constructor. Each pair
   * of calls finds one view and then casts it, so the order only decides which missing id is
   * reported first.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_coupon, "field 'cbCoupon'");
    target.cbCoupon = finder.castView(view, R.id.cb_coupon, "field 'cbCoupon'");
    view = finder.findRequiredView(source, R.id.iv_coupon_type, "field 'ivCouponType'");
    target.ivCouponType = finder.castView(view, R.id.iv_coupon_type, "field 'ivCouponType'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_condition, "field 'tvCouponUseCondition'");
    target.tvCouponUseCondition = finder.castView(view, R.id.tv_coupon_use_condition, "field 'tvCouponUseCondition'");
    view = finder.findRequiredView(source, R.id.layout_coupon_type, "field 'layoutCouponType'");
    target.layoutCouponType = finder.castView(view, R.id.layout_coupon_type, "field 'layoutCouponType'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_range, "field 'tvCouponUseRange'");
    target.tvCouponUseRange = finder.castView(view, R.id.tv_coupon_use_range, "field 'tvCouponUseRange'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_des, "field 'tvCouponUseDes'");
    target.tvCouponUseDes = finder.castView(view, R.id.tv_coupon_use_des, "field 'tvCouponUseDes'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_valid, "field 'tvCouponUseValid'");
    target.tvCouponUseValid = finder.castView(view, R.id.tv_coupon_use_valid, "field 'tvCouponUseValid'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_time, "field 'tvCouponUseTime'");
    target.tvCouponUseTime = finder.castView(view, R.id.tv_coupon_use_time, "field 'tvCouponUseTime'");
    // rootView is kept as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.rootView = view;
  }

  /**
   * Clears every field that bind assigns, so a field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.cbCoupon = null;
    target.ivCouponType = null;
    target.tvCouponUseCondition = null;
    target.layoutCouponType = null;
    target.tvCouponUseRange = null;
    target.tvCouponUseDes = null;
    target.tvCouponUseValid = null;
    target.tvCouponUseTime = null;
    target.rootView = null;
  }
}
