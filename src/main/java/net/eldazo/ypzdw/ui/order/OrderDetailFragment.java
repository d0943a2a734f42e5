/*
 * Shows one order's details, fetched by order code from the fragment arguments each time the
 * fragment resumes. The first element of the response is kept in product, and its orderstatus
 * decides which of the two action buttons are visible and what text they carry; the remaining
 * fields fill the labels, price rows and product list. onClick then branches on the button text
 * rather than on the status, so the labels set in getData decide which action runs: a close dialog
 * followed by the closeOrder request, the receipt-confirmation screen, the payment screen, or the
 * shop detail screen.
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
import net.eldazo.ypzdw.ui.dialog.CloseOrderDialog;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

/**
 * The fragment is its own click listener for the close button, the pay button and the shop row,
 * all registered in trySetup.
 */
public class OrderDetailFragment extends BaseFragment<OrderDetailActivity> implements View.OnClickListener {

    @IOC(id = R.id.order_detail_state)
    private TextView mOrderState;
    @IOC(id = R.id.order_detail_close_layout)
    private View mCloseLayout;
    @IOC(id = R.id.order_detail_close_date)
    private TextView mCloseDate;
    @IOC(id = R.id.order_detail_close_desc_layout)
    private View mCloseDescLayout;
    @IOC(id = R.id.order_detail_close_desc)
    private TextView mCloseDesc;
    // 订单信息
    @IOC(id = R.id.order_detail_order)
    private TextView mOrderCode;
    @IOC(id = R.id.order_detail_goods_status)
    private ImageView mOrderStatus;
    @IOC(id = R.id.order_detail_date)
    private TextView mOrderDate;
    // 收货人信息
    @IOC(id = R.id.order_detail_name)
    private TextView mName;
    @IOC(id = R.id.order_detail_phone)
    private TextView mPhone;
    @IOC(id = R.id.order_detail_address)
    private TextView mAddress;
    // 购买列表
    @IOC(id = R.id.order_detail_list)
    private ComListView mList;
    @IOC(id = R.id.order_detail_goods_name)
    private TextView mGoodsName;
    @IOC(id = R.id.order_detail_goods_price)
    private TextView mGoodsPrice;
    // 促销
    @IOC(id = R.id.order_detail_activity_youhiu)
    private TextView mActivityYouhui;
    @IOC(id = R.id.order_detail_activity_youhiu_layout)
    private View mActivityLayout;
    @IOC(id = R.id.order_detail_zengping)
    private TextView mZengping;
    @IOC(id = R.id.order_detail_shop_youhiu)
    private TextView mShopYouhui;
    @IOC(id = R.id.order_detail_shop_youhiu_layout)
    private View mYouhuiLayout;
    @IOC(id = R.id.order_detail_youfei)
    private TextView mYouFei;
    @IOC(id = R.id.order_detail_youfei_layout)
    private View mYunFeiLayout;
    @IOC(id = R.id.order_detail_pay_price)
    private TextView mPayPrice;
    @IOC(id = R.id.order_detail_close)
    private TextView mCloseOrder;
    @IOC(id = R.id.order_detail_pay)
    private TextView mPayOrder;
    @IOC(id = R.id.order_detail_goods_name_layout)
    private View mShopLayout;

    /**
     * Rebuilt on every successful load that carries at least one product.
     */
    private OrderListAdapter mOrderAdapter;
    /**
     * Read once in trySetup and sent unchanged with every detail request.
     */
    private String ordercode;
    private String goodsName;
    /**
     * Stays null until a load returns result 1, and is replaced on each later successful load; the
     * click handlers read it.
     */
    private OrderDetail product;
    private int orderId;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_order_detail;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {

        mList.setFocusable(false);
        // Whoever creates this fragment must pass arguments holding an "ordercode" string, or this
        // line cannot return a value.
        ordercode = getArguments().getString("ordercode");
        mCloseOrder.setOnClickListener(this);
        mPayOrder.setOnClickListener(this);
        mShopLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in trySetup means that returning from the payment, close or
        // receipt screens reloads the order and rebinds the buttons to its new status.
        getData();
    }

    private void getData() {
        mMedicinal.api.getOrderDetail(ordercode, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    // The data is parsed as a JSON array and only its first entry is used; an
                    // empty array would make get(0) throw.
                    List<OrderDetail> arrayList = JSON.parseArray(data, OrderDetail.class);
                    product = arrayList.get(0);

                    int orderstatus = product.orderstatus;
                    int commentstatus = product.commentstatus;
                    int replystatus = product.replystatus;
                    int isreceipt = product.isreceipt;

                    // 按订单状态切换按钮
                    switch (orderstatus) {
                        // A closed order hides both buttons and shows the close block; a closedate
                        // of 0 shows "无" instead of a formatted time, and the reason row is hidden
                        // when the reason is empty.
                        case -1:// 已关闭
                            mPayOrder.setVisibility(View.GONE);
                            mCloseOrder.setVisibility(View.GONE);
                            mCloseLayout.setVisibility(View.VISIBLE);
                            mCloseDate.setText(product.closedate == 0 ? "无" : DateUtil.dateFormat(product.closedate, "yyyy-MM-dd HH:mm:ss"));
                            if (StringUtil.isEmpty(product.closereason)) {
                                mCloseDescLayout.setVisibility(View.GONE);
                            } else {
                                mCloseDesc.setText(String.format("%s", product.closereason));
                            }
                            break;
                        // Statuses 0 and 1 bind the same way: both buttons are shown with the
                        // exact texts that onClick compares against to choose paying or closing.
                        case 0:
                            mPayOrder.setVisibility(View.VISIBLE);
                            mCloseOrder.setVisibility(View.VISIBLE);
                            mCloseLayout.setVisibility(View.GONE);
                            mPayOrder.setText("付款");
                            mCloseOrder.setText("关闭订单");
                            break;
                        case 1:
                            mPayOrder.setVisibility(View.VISIBLE);
                            mCloseOrder.setVisibility(View.VISIBLE);
                            mCloseLayout.setVisibility(View.GONE);
                            mPayOrder.setText("付款");
                            mCloseOrder.setText("关闭订单");
                            break;
                        // Statuses 2, 3 and 4 show no action button.
                        case 2:
                            mPayOrder.setVisibility(View.GONE);
                            mCloseOrder.setVisibility(View.GONE);
                            mCloseLayout.setVisibility(View.GONE);
                            break;
                        case 3:
                            mPayOrder.setVisibility(View.GONE);
                            mCloseOrder.setVisibility(View.GONE);
                            mCloseLayout.setVisibility(View.GONE);
                            break;
                        case 4:
                            mPayOrder.setVisibility(View.GONE);
                            mCloseOrder.setVisibility(View.GONE);
                            mCloseLayout.setVisibility(View.GONE);
                            break;
                        // Only the close button is reused here, relabeled "确认收货" so that onClick
                        // opens the receipt-confirmation screen; it is shown only when isreceipt
                        // is 1.
                        case 5:
                            mPayOrder.setVisibility(View.GONE);
                            mCloseLayout.setVisibility(View.GONE);
                            if (isreceipt == 1) {
                                mCloseOrder.setVisibility(View.VISIBLE);
                                mCloseOrder.setText("确认收货");
                            } else {
                                mCloseOrder.setVisibility(View.GONE);
                            }
                            break;
                        // Both buttons end up hidden in every branch of this case; only the text
                        // on mPayOrder changes.
                        case 6:
                            mCloseLayout.setVisibility(View.GONE);
                            mPayOrder.setVisibility(View.GONE);
                            mCloseOrder.setVisibility(View.GONE);
                            if (commentstatus == 1) {
                                mPayOrder.setVisibility(View.GONE);
                                mCloseOrder.setVisibility(View.GONE);
                                mPayOrder.setText("评价");
                            } else if (replystatus == 3) {
                                mPayOrder.setVisibility(View.GONE);
                                mCloseOrder.setVisibility(View.GONE);
                                mPayOrder.setText("追加评价");
                            }
                            break;
                        default:
                            break;
                    }
                    // The status icon appears only when the server's display text is exactly
                    // "等待付款"; that same text is shown as the order state on the next line.
                    if ("等待付款".equals(product.displaystatus)) {
                        mOrderStatus.setVisibility(View.VISIBLE);
                    } else {
                        mOrderStatus.setVisibility(View.GONE);
                    }
                    mOrderState.setText(product.displaystatus);
                    mOrderCode.setText(product.ordercode);
                    mOrderDate.setText(DateUtil.dateFormat(product.orderdate, "yyyy-MM-dd HH:mm:ss"));
                    mName.setText(product.deliveryman);
                    mPhone.setText(product.deliverytel);
                    mAddress.setText(product.deliveryaddress);
                    mGoodsName.setText(String.format("%s(%s)", product.shopname, product.companyname));
                    // Amounts are turned into strings before StringUtil.getDoubleData formats
                    // them, and the currency sign is prefixed here.
                    mGoodsPrice.setText("¥" + StringUtil.getDoubleData("" + product.goodsprice));

                    // 优惠与运费
                    if ((product.agioprice + product.specialprice + product.fullamount) == 0) {
                        mActivityLayout.setVisibility(View.GONE);
                    } else {
                        mActivityYouhui.setText("-¥" + StringUtil.getDoubleData("" + (product.agioprice + product.specialprice + product.fullamount)));
                    }
                    // The shop discount row is hidden when salessaleprice is 0; otherwise it is
                    // shown as a deduction.
                    if (product.salessaleprice == 0) {
                        mYouhuiLayout.setVisibility(View.GONE);
                    } else {
                        mShopYouhui.setText("-¥" + StringUtil.getDoubleData("" + product.salessaleprice));
                    }
                    // The shipping row is hidden when orderrealpost is 0; otherwise it is shown as
                    // an added charge.
                    if (product.orderrealpost == 0) {
                        mYunFeiLayout.setVisibility(View.GONE);
                    } else {
                        mYouFei.setText("+¥" + StringUtil.getDoubleData("" + product.orderrealpost));
                    }
                    mPayPrice.setText("¥" + StringUtil.getDoubleData("" + product.paidinprice));

                    List<OrderDetail.OrderProduct> allproducts = product.allproducts;
                    // A null or empty product list leaves whatever adapter the list already had.
                    if (allproducts != null && allproducts.size() != 0) {
                        // The seller id passed here is the same value the shop row sends to the
                        // shop screen.
                        mOrderAdapter = new OrderListAdapter(getActivity(), allproducts, 0, product.salerid);
                        mList.setAdapter(mOrderAdapter);
                    }
                } else {
                    Tips(msg);
                }
                // The content is revealed after both success and failure, so a failed load still
                // replaces the loading state.
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                // A network error is shown the same way as a rejected request.
                setContentShown(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭交易
            case R.id.order_detail_close:
                // The same view serves both closing and confirming receipt, so the action is
                // chosen by the label that getData last set on it.
                String closeText = mCloseOrder.getText().toString();
                if ("关闭订单".equals(closeText)) {
                    // Nothing is sent until the dialog's commit listener fires.
                    final CloseOrderDialog dialog = new CloseOrderDialog(getActivity());
                    dialog.show();
                    dialog.setCommitListener(new CloseOrderDialog.OnCommitListener() {
                        @Override
                        public void call() {
                            // The code comes from the loaded order, not from the fragment
                            // arguments.
                            String ordercode = product.ordercode;
                            // The second argument is always sent as an empty string.
                            mMedicinal.api.closeOrder(ordercode, "", new API.ResponseListener() {
                                @Override
                                public void onResponse(int result, String msg, String data) {
                                    if (result == 1) {
                                        Tips("关闭订单成功！");
                                        // After a successful close the user is sent to
                                        // OrderActivity; on failure the message is only shown and
                                        // the screen stays as it was.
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
                        }
                    });
                } else if ("确认收货".equals(closeText)) {
                    Intent intent = new Intent();
                    String ordercode = product.ordercode;
                    int orderstatus = product.orderstatus;
                    // The confirmation screen receives both the order code and the current status
                    // as extras.
                    intent.putExtra("ordercode", ordercode);
                    intent.putExtra("orderstatus", orderstatus);
                    ToActivity(intent, OrderSureGainActivity.class, false);
                }
                break;
            case R.id.order_detail_pay:
                // The pay button's label is set only in getData, so it holds one of the texts
                // compared below only after a load has bound it.
                String payText = mPayOrder.getText().toString();
                if ("付款".equals(payText)) {
                    Intent intent = new Intent();
                    String ordercode = product.ordercode;
                    // The payment screen reads the order code under the key "orders", not
                    // "ordercode".
                    intent.putExtra("orders", ordercode);
                    ToActivity(intent, PayStyle.class, false);
                } else if ("评价".equals(payText)) {
                } else if ("追加评价".equals(payText)) {

                }
                break;
            case R.id.order_detail_goods_name_layout:
                // Until an order has loaded (its request failed or is on its way) there is no shop.
                if (product == null)
                    break;
                Intent intent = new Intent();
                // The shop screen is opened with the order's salerid passed as "shopId".
                intent.putExtra("shopId", product.salerid);
                ToActivity(intent, ShopDetailActivity.class, false);
                break;
        }
    }

}
