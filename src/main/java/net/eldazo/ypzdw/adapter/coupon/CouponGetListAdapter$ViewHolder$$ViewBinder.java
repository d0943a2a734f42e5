/*
 * Binds each view of a coupon-claim list row to the matching field of
 * CouponGetListAdapter.ViewHolder, and clears those fields again. bind looks each id up in the row
 * through ButterKnife's Finder and casts it to the field's declared type, so the holder's fields
 * are only usable after bind has run. unbind sets all nine fields back to null, dropping the
 * holder's references to the row's views.
 */
package net.eldazo.ypzdw.adapter.coupon;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.eldazo.ypzdw.R;

public class CouponGetListAdapter$ViewHolder$$ViewBinder<T extends CouponGetListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails at once when an id is not in the row rather than handing back null. The
   * quoted text names the field for that failure message. castView gives each view the type its
   * field declares, for example TextView for tvRmbSymbol and ImageView for ivCouponDole.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_rmb_symbol, "field 'tvRmbSymbol'");
    target.tvRmbSymbol = finder.castView(view, R.id.tv_rmb_symbol, "field 'tvRmbSymbol'");
    view = finder.findRequiredView(source, R.id.tv_coupon_amount, "field 'tvCouponAmount'");
    target.tvCouponAmount = finder.castView(view, R.id.tv_coupon_amount, "field 'tvCouponAmount'");
    view = finder.findRequiredView(source, R.id.layout_amount, "field 'layoutAmount'");
    target.layoutAmount = finder.castView(view, R.id.layout_amount, "field 'layoutAmount'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_condition, "field 'tvCouponCondition'");
    target.tvCouponCondition = finder.castView(view, R.id.tv_coupon_use_condition, "field 'tvCouponCondition'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_time, "field 'tvCouponUseTime'");
    target.tvCouponUseTime = finder.castView(view, R.id.tv_coupon_use_time, "field 'tvCouponUseTime'");
    view = finder.findRequiredView(source, R.id.tv_coupon_use_des, "field 'tvCouponUseDes'");
    target.tvCouponUseDes = finder.castView(view, R.id.tv_coupon_use_des, "field 'tvCouponUseDes'");
    view = finder.findRequiredView(source, R.id.tv_coupon_dole, "field 'tvCouponDole'");
    target.tvCouponDole = finder.castView(view, R.id.tv_coupon_dole, "field 'tvCouponDole'");
    view = finder.findRequiredView(source, R.id.tv_coupon_shopname, "field 'tvCouponShopName'");
    target.tvCouponShopName = finder.castView(view, R.id.tv_coupon_shopname, "field 'tvCouponShopName'");
    view = finder.findRequiredView(source, R.id.iv_coupon_dole, "field 'ivCouponDole'");
    target.ivCouponDole = finder.castView(view, R.id.iv_coupon_dole, "field 'ivCouponDole'");
  }

  /**
   * Nulls exactly the nine fields that bind set, so a holder must be bound again before its views
   * are read.
   */
  @Override public void unbind(T target) {
    target.tvRmbSymbol = null;
    target.tvCouponAmount = null;
    target.layoutAmount = null;
    target.tvCouponCondition = null;
    target.tvCouponUseTime = null;
    target.tvCouponUseDes = null;
    target.tvCouponDole = null;
    target.tvCouponShopName = null;
    target.ivCouponDole = null;
  }
}
