/*
 * Loads one order's details from the server using the "ordercode" argument and fills the detail
 * screen with them. The screen lets the user switch the goods list between all items, outbound
 * items, not-outbound items and red-reversed items, open the seller's shop, or confirm receipt.
 * trySetup registers the click listeners and starts the request. The response callback stores the
 * order and its four product lists in fields, fills the labels and shows the outbound list first.
 * onClick works from those fields, so the tabs and the shop and receipt actions only have data
 * once a successful response has arrived. setState highlights one tab, and gainOrder sends the
 * receipt and, on success, moves to the order list.
 */
package net.eldazo.ypzdw.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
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

public class OrderSureGainFragment1 extends BaseFragment<OrderDetailActivity> implements View.OnClickListener{

    /**
     * Status badge, shown only when the order's displaystatus is exactly "等待付款" and hidden for
     * every other status.
     */
    @IOC(id = R.id.order_detail_goods_status)
    private ImageView mOrderStatus;
    @IOC(id = R.id.order_detail_state)
    private TextView mOrderState;
    @IOC(id = R.id.order_detail_order)
    private TextView mOrderCode;
    @IOC(id = R.id.order_detail_date)
    private TextView mOrderDate;
    @IOC(id = R.id.order_detail_name)
    private TextView mName;
    @IOC(id = R.id.order_detail_phone)
    private TextView mPhone;
    @IOC(id = R.id.order_detail_address)
    private TextView mAddress;
    @IOC(id = R.id.order_detail_goods_name)
    private TextView mGoodsName;
    @IOC(id = R.id.order_detail_goods_price)
    private TextView mGoodsPrice;
    @IOC(id = R.id.order_detail_goods_out_price)
    private TextView mGoodsOutPrice;
    //指定商品的优惠
    @IOC(id = R.id.order_detail_activity_youhiu_layout)
    private View mActivityLayout;
    /**
     * Shows the sum of agioprice, specialprice and fullamount; the enclosing layout is hidden when
     * that sum is exactly zero.
     */
    @IOC(id = R.id.order_detail_activity_youhiu)
    private TextView mActivityYouhui;

    //指定商铺的优惠
    @IOC(id = R.id.order_detail_shop_youhiu_layout)
    private View mYouhuiLayout;
    /**
     * Shows salessaleprice; its layout is hidden when the value is exactly zero.
     */
    @IOC(id = R.id.order_detail_shop_youhiu)
    private TextView mShopYouhui;

    /**
     * Freight row, hidden when orderrealpost is exactly zero; otherwise mYouFei shows the amount
     * with a "+¥" prefix.
     */
    @IOC(id = R.id.order_detail_youfei_layout)
    private View mYunFeiLayout;
    @IOC(id = R.id.order_detail_youfei)
    private TextView mYouFei;
    /**
     * Paid-in amount, prefixed with the red-packet share when redpacketprice is non-zero.
     */
    @IOC(id = R.id.order_detail_pay_price)
    private TextView mPayPrice;
    /**
     * Shows dealprice with a "¥" prefix.
     */
    @IOC(id = R.id.order_detail_payed_price)
    private TextView mPayedPrice;
    //冲红金额
    @IOC(id = R.id.order_detail_red_layout)
    private View mRedLayout;
    /**
     * Shows redmoney; mRedLayout is hidden when the amount is exactly zero.
     */
    @IOC(id = R.id.order_detail_red)
    private TextView mChongRedPrice;
    @IOC(id = R.id.order_detail_wuliu)
    private View mWuLiuLayout;
    @IOC(id = R.id.order_detail_wuliu_content)
    private TextView mWuLiuContent;                  //物流信息
    @IOC(id = R.id.order_detail_order_goods)
    private TextView mOrderGoods;                   //订单商品(4)
    @IOC(id = R.id.order_detail_chuku_goods)
    private TextView mChuKuGoods;                   //出库商品(4)
    @IOC(id = R.id.order_detail_no_chuku_goods)
    private TextView mNoChuKuGoods;                 //未出库商品(4)
    @IOC(id = R.id.order_detail_chonghong_goods)
    private TextView mChongHongGoods;               //冲红商品(4)
    @IOC(id = R.id.order_detail_assess)
    private TextView mAssessOrder;                  //评价
    @IOC(id = R.id.order_detail_gain)
    private TextView mGainOrder;                    //收货
    @IOC(id = R.id.order_detail_close_layout)
    private View mCloseLayout;                      //关闭订单
    /**
     * Goods list for the selected tab; it gets a new adapter on every tab switch and is hidden
     * when that tab's list is null or empty.
     */
    @IOC(id = R.id.order_detail_list)
    private ComListView mList;
    @IOC(id = R.id.order_detail_goods_name_layout)
    private View mShopLayout;


    /**
     * Adapter for the current tab. The previous one is emptied before it is replaced, so it never
     * keeps old rows behind a hidden list.
     */
    private OrderListAdapter mOrderAdapter;
    /**
     * The first order parsed from the detail response; null until a response with result 1 has
     * arrived.
     */
    private OrderDetail product;
    private int orderId;
    /**
     * These four lists are the same list objects as the matching fields of product, assigned in
     * the response callback; until then they are null.
     */
    private List<OrderDetail.OrderProduct> allproducts;
    private List<OrderDetail.OrderProduct> outproducts;
    private List<OrderDetail.OrderProduct> notoutproducts;
    private List<OrderDetail.OrderProduct> redproducts;
    private String goodsName;



    @Override
    protected int getLayoutResouce() {
        // Inflated layout; every @IOC id above must exist in it.
        return R.layout.fragment_order_detail_1;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mList.setFocusable(false);
        // The close-order row is always hidden on this screen, whatever the order status.
        mCloseLayout.setVisibility(View.GONE);
        // Requires arguments holding "ordercode"; getArguments() is dereferenced directly.
        final String ordercode = getArguments().getString("ordercode");


        //设置点击监听
        mWuLiuLayout.setOnClickListener(this);
        mOrderGoods.setOnClickListener(this);
        mChuKuGoods.setOnClickListener(this);
        mNoChuKuGoods.setOnClickListener(this);
        mChongHongGoods.setOnClickListener(this);
        mAssessOrder.setOnClickListener(this);
        mGainOrder.setOnClickListener(this);
        mShopLayout.setOnClickListener(this);


        // Every outcome (result 1, other result, transport error) ends with setContentShown(true),
        // so the content area is revealed even when loading fails.
        mMedicinal.api.getOrderDetail(ordercode, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    // The data string is parsed as a JSON array of OrderDetail, and only its first
                    // element is used.
                    List<OrderDetail> arrayList = JSON.parseArray(data, OrderDetail.class);
                    product = arrayList.get(0);

                    int orderstatus = product.orderstatus;
                    int commentstatus = product.commentstatus;
                    int replystatus = product.replystatus;
                    // Button visibility by orderstatus: 0 and 1 show the assess button relabelled
                    // 付款, 5 shows only the receipt button, and -1, 2, 3 and 4 hide both. Values
                    // outside -1 to 6 leave both buttons as the layout set them.
                    switch (orderstatus) {
                        case -1:
                            mAssessOrder.setVisibility(View.GONE);
                            mGainOrder.setVisibility(View.GONE);
                            break;
                        case 0:
                            mAssessOrder.setVisibility(View.VISIBLE);
                            mGainOrder.setVisibility(View.GONE);
                            mAssessOrder.setText("付款");
                            break;
                        case 1:
                            mAssessOrder.setVisibility(View.VISIBLE);
                            mGainOrder.setVisibility(View.GONE);
                            mAssessOrder.setText("付款");
                            break;
                        case 2:
                            mAssessOrder.setVisibility(View.GONE);
                            mGainOrder.setVisibility(View.GONE);
                            break;
                        case 3:
                            mAssessOrder.setVisibility(View.GONE);
                            mGainOrder.setVisibility(View.GONE);
                            break;
                        case 4:
                            mAssessOrder.setVisibility(View.GONE);
                            mGainOrder.setVisibility(View.GONE);
                            break;
                        case 5:
                            mAssessOrder.setVisibility(View.GONE);
                            mGainOrder.setVisibility(View.VISIBLE);
                            break;
                        // For status 6 both buttons stay hidden on every path; only the assess
                        // label changes. It becomes 评价 when commentstatus is 1, otherwise 追加评价
                        // when replystatus is 3, and otherwise it keeps its text.
                        case 6:
                            mAssessOrder.setVisibility(View.GONE);
                            mGainOrder.setVisibility(View.GONE);
                            if (commentstatus == 1) {
                                mAssessOrder.setVisibility(View.GONE);
                                mGainOrder.setVisibility(View.GONE);
                                mAssessOrder.setText("评价");
                            }else if (replystatus == 3){
                                mAssessOrder.setVisibility(View.GONE);
                                mGainOrder.setVisibility(View.GONE);
                                mAssessOrder.setText("追加评价");
                            }
                            break;
                    }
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
                    // Shop and company names combined as "shop(company)", e.g. shopname A and
                    // companyname B give "A(B)".
                    mGoodsName.setText(String.format("%s(%s)", product.shopname, product.companyname));
                    mGoodsPrice.setText("¥" + StringUtil.getDoubleData(product.goodsprice + ""));
                    mGoodsOutPrice.setText("¥" + StringUtil.getDoubleData(product.outprice + ""));
                    // The three discounts are added as numbers before the + "" turns the result
                    // into a string. For example, 2.5 + 0 + 1 gives the string "3.5", which goes
                    // to getDoubleData. The layout is hidden only when the sum is exactly 0.00;
                    // otherwise its visibility is left unchanged.
                    if ((product.agioprice + product.specialprice + product.fullamount) == 0.00) {
                        mActivityLayout.setVisibility(View.GONE);
                    }else {
                        mActivityYouhui.setText("-¥" + StringUtil.getDoubleData(product.agioprice + product.specialprice + product.fullamount + ""));
                    }

                    if (product.salessaleprice == 0.00) {
                        mYouhuiLayout.setVisibility(View.GONE);
                    }else {
                        mShopYouhui.setText("-¥" + StringUtil.getDoubleData(product.salessaleprice + ""));
                    }

                    // Freight is written with "+¥" because it adds to the amount, while the
                    // discounts above use "-¥".
                    if (product.orderrealpost == 0.00) {
                        mYunFeiLayout.setVisibility(View.GONE);
                    }else {
                        mYouFei.setText("+¥" + StringUtil.getDoubleData(product.orderrealpost + ""));
                    }
                    // With a red packet the label reads "（含红包支付", the formatted red-packet amount,
                    // "元）", then "¥" and the paid-in amount; without one it is just "¥" and the
                    // paid-in amount.
                    if (product.redpacketprice == 0.00) {
                        mPayPrice.setText("¥" + StringUtil.getDoubleData(product.paidinprice + ""));
                    }else {
                        mPayPrice.setText("（含红包支付"+StringUtil.getDoubleData(product.redpacketprice+"")+"元）" + "¥" + StringUtil.getDoubleData(product.paidinprice + ""));
                    }
                    mPayedPrice.setText("¥" + StringUtil.getDoubleData(product.dealprice + ""));

                    if (product.redmoney == 0.00) {
                        mRedLayout.setVisibility(View.GONE);
                    }else {
                        mChongRedPrice.setText("¥" + StringUtil.getDoubleData(product.redmoney + ""));
                    }

                    // Tab 1 (outbound) is highlighted here to match the list shown first just
                    // below.
                    setState(1);
                    //订单商品
                    allproducts = product.allproducts;
                    // Each tab label carries its list's size, e.g. three items give "订单商品(3)".
                    mOrderGoods.setText("订单商品" + "(" + allproducts.size() + ")");
                    //出库商品
                    outproducts = product.outproducts;
                    mChuKuGoods.setText("出库商品" + "(" + outproducts.size() + ")");
                    //默认显示出库商品
                    if (mOrderAdapter!=null) {
                        mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
                    }
                    if (outproducts == null || outproducts.size() == 0) {
                        mList.setVisibility(View.GONE);
                    } else {
                        // Outbound items get adapter mode 1; the other three tabs use mode 0. Each
                        // gets the seller id.
                        mOrderAdapter = new OrderListAdapter(getActivity(), outproducts, 1,product.salerid);
                        mList.setAdapter(mOrderAdapter);
                        mList.setVisibility(View.VISIBLE);
                    }
                    //未出库商品
                    notoutproducts = product.notoutproducts;
                    mNoChuKuGoods.setText("未出库商品" + "(" + notoutproducts.size() + ")");
                    //冲红商品
                    redproducts = product.redproducts;
                    mChongHongGoods.setText("冲红商品" + "(" + redproducts.size() + ")");

                } else {
                    // On a non-1 result only the server message is shown, and product keeps its
                    // previous value, which is null on the first load.
                    Tips(msg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                // Transport failure: the error text is shown and no field is updated.
                Tips(error);
                setContentShown(true);
            }
        });

    }

    /**
     * Highlights the tab for index 0 all goods, 1 outbound, 2 not outbound, 3 red-reversed. The
     * chosen tab gets white text on the filled drawable and the other three get blue text on the
     * border drawable; any other index changes nothing.
     */
    private void setState(int id) {
        switch (id) {
            case 0:
                mOrderGoods.setTextColor(getResources().getColor(R.color.white_clr));
                mOrderGoods.setBackgroundResource(R.drawable.btn_shape_blue_border_fill);
                mChuKuGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mNoChuKuGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mNoChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mChongHongGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mChongHongGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                break;
            case 1:
                mOrderGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mOrderGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mChuKuGoods.setTextColor(getResources().getColor(R.color.white_clr));
                mChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border_fill);
                mNoChuKuGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mNoChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mChongHongGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mChongHongGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                break;
            case 2:
                mOrderGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mOrderGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mChuKuGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mNoChuKuGoods.setTextColor(getResources().getColor(R.color.white_clr));
                mNoChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border_fill);
                mChongHongGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mChongHongGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                break;
            case 3:
                mOrderGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mOrderGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mChuKuGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mNoChuKuGoods.setTextColor(getResources().getColor(R.color.blue_clr));
                mNoChuKuGoods.setBackgroundResource(R.drawable.btn_shape_blue_border);
                mChongHongGoods.setTextColor(getResources().getColor(R.color.white_clr));
                mChongHongGoods.setBackgroundResource(R.drawable.btn_shape_blue_border_fill);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids with no case fall through with no effect.
        switch (v.getId()) {
            case R.id.order_detail_goods_name_layout:
                // Until the order has loaded (its request failed or is on its way) there is no shop.
                if (product == null)
                    break;
                Intent intent = new Intent();
                intent.putExtra("shopId", product.salerid);
                // Opens the shop page, passing the seller id as "shopId".
                ToActivity(intent, ShopDetailActivity.class, false);
                break;
            case R.id.order_detail_assess:
                String text = mAssessOrder.getText().toString();
                if ("评价".equals(text)) {

                }else if ("追加评价".equals(text)) {

                }
                break;
            // Confirms receipt of the outbound items. The receipt button is made visible only by
            // the response for orderstatus 5, so product and outproducts are set when this runs.
            case R.id.order_detail_gain:
                final String id = product.ordercode;
                String goodsIds = "";
                int v_length = outproducts.size();
                for (int i = 0; i < v_length; i++) {
                    // Each item adds "goodsid-num|". For example, goods 11 with num 2 and goods 15
                    // with num 1 build "11-2|15-1|", and the trailing bar is then cut to give
                    // "11-2|15-1".
                    goodsIds = goodsIds + outproducts.get(i).goodsid + "-" + outproducts.get(i).num + "|";
                }
                // With no outbound item goodsIds is "" and is sent as it is.
                String goodsids = goodsIds.isEmpty() ? goodsIds : goodsIds.substring(0, goodsIds.length() - 1);
                gainOrder(id, goodsids);
                break;
            // Every tab case follows the same three steps: highlight the tab, empty the old
            // adapter, then either hide the list or show a fresh adapter over that tab's list.
            case R.id.order_detail_order_goods:
                //订单商品
                setState(0);
                if (mOrderAdapter!=null) {
                    mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
                }
                // Before the order has loaded, allproducts is null, so this tab only hides the
                // list.
                if (allproducts == null || allproducts.size() == 0) {
                    mList.setVisibility(View.GONE);
                } else {
                    mOrderAdapter = new OrderListAdapter(getActivity(), allproducts, 0,product.salerid);
                    mList.setAdapter(mOrderAdapter);
                    mList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.order_detail_chuku_goods:
                //出库商品
                setState(1);
                if (mOrderAdapter!=null) {
                    mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
                }
                if (outproducts == null || outproducts.size() == 0) {
                    mList.setVisibility(View.GONE);
                } else {
                    mOrderAdapter = new OrderListAdapter(getActivity(), outproducts, 1,product.salerid);
                    mList.setAdapter(mOrderAdapter);
                    mList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.order_detail_no_chuku_goods:
                //未出库商品
                setState(2);
                if (mOrderAdapter!=null) {
                    mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
                }
                if (notoutproducts == null || notoutproducts.size() == 0) {
                    mList.setVisibility(View.GONE);
                } else {
                    // Not-outbound items use adapter mode 0, unlike the outbound tab.
                    mOrderAdapter = new OrderListAdapter(getActivity(), notoutproducts, 0,product.salerid);
                    mList.setAdapter(mOrderAdapter);
                    mList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.order_detail_chonghong_goods:
                //冲红商品
                setState(3);
                if (mOrderAdapter!=null) {
                    mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
                }
                if (redproducts == null || redproducts.size() == 0) {
                    mList.setVisibility(View.GONE);
                } else {
                    // Red-reversed items use adapter mode 0 with the seller id.
                    mOrderAdapter = new OrderListAdapter(getActivity(), redproducts, 0,product.salerid);
                    mList.setAdapter(mOrderAdapter);
                    mList.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Sends the receipt for order id (the ordercode) with the goods string built in onClick. As in
     * the detail request, the content area is revealed on every outcome.
     */
    private void gainOrder(String id, String GoodsIds) {
        mMedicinal.api.getBuyerorderreceive(id,GoodsIds, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    Tips("收货成功！");
                    // On success this moves to OrderActivity after the success tip.
                    ToActivity(OrderActivity.class,true);
                } else {
                    // On a non-1 result the server message is shown and the screen stays as it
                    // was.
                    Tips(msg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }
}
