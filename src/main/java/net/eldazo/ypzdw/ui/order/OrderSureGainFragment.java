/*
 * Shows one order's details and the actions allowed for it. trySetup reads the order code from the
 * fragment arguments, asks the API for the order, and in the callback fills the header, delivery,
 * price and product views and chooses which buttons appear from the order status. onClick then
 * acts on the text those buttons were given, so the labels set in the callback also select the
 * action. product is only assigned by a successful response, and the content view is shown once
 * the request ends either way.
 */
package net.eldazo.ypzdw.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.order.OrderListAdapter;
import net.eldazo.ypzdw.temp.OrderDetail;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.DateUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.widget.ComListView;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

/**
 * <p>Title: OrderSureGainFragment</p>
 * <p>Description: 订单确认收货  页面</p>
 */
public class OrderSureGainFragment extends BaseFragment<OrderDetailActivity> implements
    View.OnClickListener {

  /**
   * Focus is turned off in trySetup so that the list inside the detail layout does not take focus.
   */
  @IOC(id = R.id.order_detail_list)
  private ComListView mList;
  @IOC(id = R.id.order_detail_state)
  private TextView mOrderState;//订单状态
  @IOC(id = R.id.order_detail_goods_status)
  private ImageView mOrderStatus;//订单图标状态
  @IOC(id = R.id.order_detail_order)
  private TextView mOrderCode;//订单号
  @IOC(id = R.id.order_detail_date)
  private TextView mOrderDate;//下单日期
  @IOC(id = R.id.order_detail_name)
  private TextView mName;//收货人
  @IOC(id = R.id.order_detail_phone)
  private TextView mPhone;//收货人电话
  @IOC(id = R.id.order_detail_address)
  private TextView mAddress;//收货人地址
  @IOC(id = R.id.order_detail_goods_name_layout)
  private View mShopLayout;
  @IOC(id = R.id.order_detail_goods_name)
  private TextView mGoodsName;
  @IOC(id = R.id.order_detail_goods_price)
  private TextView mGoodsPrice;
  @IOC(id = R.id.order_detail_activity_youhiu)
  private TextView mActivityYouhui;//活动优惠
  @IOC(id = R.id.order_detail_activity_youhiu_layout)
  private View mActivityLayout;//活动优惠
  @IOC(id = R.id.order_detail_shop_youhiu_layout)
  private View mYouhuiLayout;//店铺优惠
  @IOC(id = R.id.order_detail_shop_youhiu)
  private TextView mShopYouhui;//店铺优惠
  @IOC(id = R.id.order_detail_zengping)
  private TextView mZengping;//增品
  @IOC(id = R.id.order_detail_youfei)
  private TextView mYouFei;//邮费
  @IOC(id = R.id.order_detail_youfei_layout)
  private View mYunFeiLayout;//邮费LAYOUT
  @IOC(id = R.id.order_detail_pay_price)
  private TextView mPayPrice;//实付款

  @IOC(id = R.id.order_detail_close_layout)
  private View mCloseLayout;//取消订单LAYOUT
  @IOC(id = R.id.order_detail_close)
  private TextView mCloseOrder;//取消订单
  @IOC(id = R.id.order_detail_pay)
  private TextView mPayOrder;//立即支付

  /**
   * Built only when the order carries at least one product; otherwise the list keeps no adapter.
   */
  private OrderListAdapter mOrderAdapter;

  /**
   * Null until the detail request succeeds; onClick reads it for the order code and the shop id.
   */
  private OrderDetail product;//商品实体信息
  private String goodsName;//商品名称
  private int orderId;//订单id

  @Override
  protected int getLayoutResouce() {
    return R.layout.fragment_order_detail;
  }

  @Override
  protected void trySetup(final Bundle savedInstanceState) {
    mList.setFocusable(false);
    // The close layout is hidden up front, and nothing in this fragment makes it visible again.
    mCloseLayout.setVisibility(View.GONE);
    Bundle data = getArguments();
    // The caller must put "ordercode" in the arguments; getArguments() is used without a null
    // check.
    final String ordercode = data.getString("ordercode");
    mCloseOrder.setOnClickListener(this);
    mPayOrder.setOnClickListener(this);
    mShopLayout.setOnClickListener(this);
    // Runs asynchronously; the views stay unfilled until onResponse or onErrorResponse is called.
    mMedicinal.api.getOrderDetail(ordercode, new API.ResponseListener() {
      @Override
      public void onResponse(int result, String msg, String data) {
        if (result == 1) {
          // The response data is a JSON array, and only its first element is used as the order.
          List<OrderDetail> datalist = JSON.parseArray(data, OrderDetail.class);
          product = datalist.get(0);
          int orderstatus = product.orderstatus;//订单状态
          int commentstatus = product.commentstatus;
          int replystatus = product.replystatus;
          // The status picks the button labels, and onClick matches those labels as strings.
          // Values not listed here leave both buttons as the layout defines them.
          switch (orderstatus) {
            // A closed order offers no action.
            case -1://订单会员已经关闭[用户取消订单]
              mPayOrder.setVisibility(View.GONE);
              mCloseOrder.setVisibility(View.GONE);
              break;
            // Statuses 0 and 1 set the same state: pay is labelled "付款" and close is labelled
            // "关闭订单". Clicking close then sends a close request.
            case 0:
              /**等待付款**/
              mPayOrder.setVisibility(View.VISIBLE);
              mCloseOrder.setVisibility(View.VISIBLE);
              mPayOrder.setText("付款");
              mCloseOrder.setText("关闭订单");
              break;
            case 1:
            /**等待付款**/
              mPayOrder.setVisibility(View.VISIBLE);
              mCloseOrder.setVisibility(View.VISIBLE);
              mPayOrder.setText("付款");
              mCloseOrder.setText("关闭订单");
              break;
            case 2:
              mPayOrder.setVisibility(View.GONE);
              mCloseOrder.setVisibility(View.GONE);
              break;
            case 3:
              mPayOrder.setVisibility(View.GONE);
              mCloseOrder.setVisibility(View.GONE);
              break;
            case 4:
              mPayOrder.setVisibility(View.GONE);
              mCloseOrder.setVisibility(View.GONE);
              break;
            // Only the close button stays, relabelled "确认收货", so it acts as the confirm-receipt
            // button.
            case 5://待收货
              mPayOrder.setVisibility(View.GONE);
              mCloseOrder.setVisibility(View.VISIBLE);
              mCloseOrder.setText("确认收货");
              break;
            // Both buttons are hidden first. The pay button is then reused for "评价" when
            // commentstatus is 1, or else for "追加评价" when replystatus is 3. If neither holds, both
            // stay hidden.
            case 6:
              mPayOrder.setVisibility(View.GONE);
              mCloseOrder.setVisibility(View.GONE);
              if (commentstatus == 1) {//可以评论
                mPayOrder.setVisibility(View.VISIBLE);
                mCloseOrder.setVisibility(View.GONE);
                mPayOrder.setText("评价");
              } else {
                if (replystatus == 3) {
                  mPayOrder.setVisibility(View.VISIBLE);
                  mCloseOrder.setVisibility(View.GONE);
                  mPayOrder.setText("追加评价");
                }
              }
              break;
          }
          /**等待付款**/
          if ("等待付款".equals(product.displaystatus)) {
            mOrderStatus.setVisibility(View.VISIBLE);
          } else {
            mOrderStatus.setVisibility(View.GONE);
          }
          mOrderState.setText(product.displaystatus);
          mOrderCode.setText(product.ordercode);
          // orderdate goes through DateUtil with the pattern yyyy-MM-dd HH:mm:ss.
          mOrderDate.setText(DateUtil.dateFormat(product.orderdate, "yyyy-MM-dd HH:mm:ss"));
          mName.setText(product.deliveryman);
          mPhone.setText(product.deliverytel);
          mAddress.setText(product.deliveryaddress);
          // Shown as shop name followed by the company name in parentheses.
          mGoodsName.setText(String.format("%s(%s)", product.shopname, product.companyname));
          mGoodsPrice.setText("¥"+StringUtil.getDoubleData(product.goodsprice + ""));

          // The three activity discounts are summed into one line. For example, 5 + 3 + 2 = 10
          // shows "-¥" and the formatted 10, while a sum of 0 hides the whole row.
          if (product.agioprice + product.specialprice + product.fullamount == 0) {
            mActivityLayout.setVisibility(View.GONE);
          } else {
            mActivityYouhui.setText(
                "-¥" + StringUtil.getDoubleData(product.agioprice + product.specialprice + product.fullamount + ""));
          }
          // Each extra row is hidden when its amount is 0; otherwise its text gets a sign and "¥"
          // prefix, minus for the shop discount and plus for postage.
          if (product.salessaleprice == 0) {
            mYouhuiLayout.setVisibility(View.GONE);
          } else {
            mShopYouhui.setText("-¥"+StringUtil.getDoubleData(product.salessaleprice + ""));
          }
          if (product.orderrealpost == 0) {
            mYunFeiLayout.setVisibility(View.GONE);
          } else {
            mYouFei.setText("+¥"+StringUtil.getDoubleData(product.orderrealpost + ""));
          }
          mPayPrice.setText("¥"+StringUtil.getDoubleData(product.paidinprice + ""));
          List<OrderDetail.OrderProduct> allproducts = product.allproducts;
          // A null or empty product list skips the adapter, so the list stays empty.
          if (allproducts != null && allproducts.size() != 0) {
            mOrderAdapter = new OrderListAdapter(getActivity(), allproducts, 0, product.salerid);
            mList.setAdapter(mOrderAdapter);
          }
        } else {
          Tips(msg);
        }
        // Called on both the success and the failure result so that the content view is always
        // shown after a response.
        setContentShown(true);
      }

      @Override
      public void onErrorResponse(String error) {
        // A transport error only shows a tip; product stays null.
        Tips(error);
        setContentShown(true);
      }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.order_detail_close:
        // The action is chosen by the button's current text, so it must match the strings set in
        // the response callback exactly.
        String closeText = mCloseOrder.getText().toString();
        if ("关闭订单".equals(closeText)) {
          String ordercode = product.ordercode;
          // The second argument to closeOrder is passed as an empty string.
          mMedicinal.api.closeOrder(ordercode, "", new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
              if (result == 1) {
                Tips("关闭订单成功！");
                // After a successful close, this opens OrderActivity; the false flag is passed to
                // ToActivity as in the other navigation calls.
                ToActivity(OrderActivity.class, false);
              } else {
                Tips(msg);
              }
            }

            @Override
            public void onErrorResponse(String error) {
              Tips(error);
            }
          });
        } else if ("确认收货".equals(closeText)) {
        }
        break;
      case R.id.order_detail_pay:
        // Like the close button, the pay button's text set by the status switch decides what
        // happens.
        String payText = mPayOrder.getText().toString();
        if ("付款".equals(payText)) {
          Intent intent = new Intent();
          String ordercode = product.ordercode;
          // Payment receives the single order code under the "orders" extra.
          intent.putExtra("orders", ordercode);
          ToActivity(intent, PayStyle.class,
              false);
        } else if ("评价".equals(payText)) {
        } else if ("追加评价".equals(payText)) {
        }
        break;
      case R.id.order_detail_goods_name_layout:
        // Until the order has loaded (its request failed or is on its way) there is no shop.
        if (product == null)
          break;
        Intent intent = new Intent();
        // The seller id from the loaded order is passed as "shopId" to the shop detail screen.
        intent.putExtra("shopId", product.salerid);
        ToActivity(intent, ShopDetailActivity.class,
            false);
        break;
    }
  }
}
