/*
 * Shows one order's details. trySetup requests the order by the "ordercode" argument, and the
 * response callback fills the status, contact, price and count views and picks which action
 * buttons and optional rows are shown. The callback keeps the parsed order and its four product
 * lists (all, out, not-out and red) in fields. This lets the four tab buttons in onClick swap the
 * list's adapter later without another request. setState only recolors the tabs, and onClick pairs
 * each tab with its list. Every field set by the callback stays null until a response with result
 * 1 arrives.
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

public class OrderDetailFragment1 extends BaseFragment<OrderDetailActivity> implements View.OnClickListener {
	@IOC(id = R.id.order_detail_state)
	private TextView mOrderState;
	@IOC(id = R.id.order_detail_goods_status)
	private ImageView mOrderStatus;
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
	@IOC(id = R.id.order_detail_pay_price)
	private TextView mPayPrice;
	@IOC(id = R.id.order_detail_payed_price)
	private TextView mPayedPrice;
	@IOC(id = R.id.order_detail_order)
	private TextView mOrderCode;
	@IOC(id = R.id.order_detail_date)
	private TextView mOrderDate;
	@IOC(id = R.id.order_detail_chuku_goods)
	private TextView mChuKuGoods;
	@IOC(id = R.id.order_detail_no_chuku_goods)
	private TextView mNoChuKuGoods;
	@IOC(id = R.id.order_detail_chonghong_goods)
	private TextView mChongHongGoods;
	@IOC(id = R.id.order_detail_list)
	private ComListView mList;
	@IOC(id = R.id.order_detail_assess)
	private TextView mAssessOrder;
	@IOC(id = R.id.order_detail_gain)
	private TextView mGainOrder;
	@IOC(id = R.id.order_detail_order_goods)
	private TextView mOrderGoods;
	@IOC(id = R.id.order_detail_activity_youhiu)
	private TextView mActivityYouhui;
	@IOC(id = R.id.order_detail_youfei)
	private TextView mYouFei;
	@IOC(id = R.id.order_detail_zengping)
	private TextView mZengping;
	@IOC(id = R.id.order_detail_shop_youhiu)
	private TextView mShopYouhui;
	@IOC(id = R.id.order_detail_wuliu_content)
	private TextView mWuLiuContent;
	@IOC(id = R.id.order_detail_red)
	private TextView mChongRedPrice;
	@IOC(id = R.id.order_detail_close_desc)
	private TextView mCloseDesc;
	@IOC(id = R.id.order_detail_close_date)
	private TextView mCloseDate;
	@IOC(id = R.id.order_detail_activity_youhiu_layout)
	private View mActivityLayout;
	@IOC(id = R.id.order_detail_shop_youhiu_layout)
	private View mYouhuiLayout;
	@IOC(id = R.id.order_detail_wuliu)
	private View mWuLiuLayout;
	@IOC(id = R.id.order_detail_youfei_layout)
	private View mYunFeiLayout;
	@IOC(id = R.id.order_detail_red_layout)
	private View mRedLayout;
	@IOC(id = R.id.order_detail_close_layout)
	private View mCloseLayout;
	@IOC(id = R.id.order_detail_close_desc_layout)
	private View mCloseDescLayout;
	@IOC(id = R.id.order_detail_goods_name_layout)
	private View mShopLayout;
	/**
	 * Replaced by a new adapter each time a non-empty list is shown. It stays null until the first
	 * such list, which is why every user checks it before clearing it.
	 */
	private OrderListAdapter mOrderAdapter;

	/**
	 * Copied from the parsed order. Any of these lists may be null, and every reader in this class
	 * treats null the same as an empty list.
	 */
	private List<OrderDetail.OrderProduct> allproducts;
	private List<OrderDetail.OrderProduct> outproducts;
	private List<OrderDetail.OrderProduct> notoutproducts;
	private List<OrderDetail.OrderProduct> redproducts;

	private int orderId;
	/**
	 * The first order in the response array. It is null before a successful response.
	 */
	private OrderDetail product;
	private String goodsName;

	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_order_detail_1;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		mList.setFocusable(false);
		
		// getArguments() must be non-null here, so the fragment has to be created with a Bundle
		// that holds "ordercode".
		String ordercode = getArguments().getString("ordercode");

		// All eight clickable views share this fragment as their listener, and onClick tells them
		// apart by view id.
		mWuLiuLayout.setOnClickListener(this);
		mOrderGoods.setOnClickListener(this);
		mChuKuGoods.setOnClickListener(this);
		mNoChuKuGoods.setOnClickListener(this);
		mChongHongGoods.setOnClickListener(this);
		mAssessOrder.setOnClickListener(this);
		mGainOrder.setOnClickListener(this);
		mShopLayout.setOnClickListener(this);

		// A result of 1 takes the success branch, where data is parsed as a JSON array. Any other
		// result shows msg instead. Both branches, and onErrorResponse too, end with
		// setContentShown(true), so the content area is revealed even when loading fails.
		mMedicinal.api.getOrderDetail(ordercode,
				new API.ResponseListener() {
					@Override
					public void onResponse(int result, String msg, String data) {
						if (result == 1) {
							// The response is expected to hold at least one order, and only the
							// first element is read.
							List<OrderDetail> arrayList = JSON.parseArray(data, OrderDetail.class);
							product = arrayList.get(0);
							int orderstatus = product.orderstatus;
							int commentstatus = product.commentstatus;
							int replystatus = product.replystatus;
							int isreceipt = product.isreceipt;
							
							// orderstatus decides which action buttons and the close block appear.
							// -1 shows the close block. 0 and 1 show the first button with the
							// payment label. 5 shows the second button only when isreceipt is 1.
							// The other listed values hide both buttons. Unlisted values leave the
							// views as the layout set them.
							switch (orderstatus) {
							case -1:
								mAssessOrder.setVisibility(View.GONE);
								mGainOrder.setVisibility(View.GONE);
								mCloseLayout.setVisibility(View.VISIBLE);

								// A closedate of 0 is treated as no close time and shown as the
								// literal placeholder instead of being formatted.
								mCloseDate.setText(product.closedate == 0 ? "无" : DateUtil.dateFormat(product.closedate, "yyyy-MM-dd HH:mm:ss"));

								// The reason row is hidden for an empty reason. Otherwise it keeps
								// its layout visibility and shows the reason.
								if (StringUtil.isEmpty(product.closereason))
									mCloseDescLayout.setVisibility(View.GONE);
								else
									mCloseDesc.setText(String.format("%s", product.closereason));
								break;
							case 0:
								mAssessOrder.setVisibility(View.VISIBLE);
								mGainOrder.setVisibility(View.GONE);
								mCloseLayout.setVisibility(View.GONE);
								mAssessOrder.setText("付款");
								break;
							case 1:
								mAssessOrder.setVisibility(View.VISIBLE);
								mGainOrder.setVisibility(View.GONE);
								mCloseLayout.setVisibility(View.GONE);
								mAssessOrder.setText("付款");
								break;
							case 2:

								mAssessOrder.setVisibility(View.GONE);
								mGainOrder.setVisibility(View.GONE);
								mCloseLayout.setVisibility(View.GONE);
								break;
							case 3:

								mAssessOrder.setVisibility(View.GONE);
								mGainOrder.setVisibility(View.GONE);
								mCloseLayout.setVisibility(View.GONE);
								break;
							case 4:

								mAssessOrder.setVisibility(View.GONE);
								mGainOrder.setVisibility(View.GONE);
								mCloseLayout.setVisibility(View.GONE);
								break;
							case 5:

								mAssessOrder.setVisibility(View.GONE);
								mCloseLayout.setVisibility(View.GONE);
								if (isreceipt == 1)
									mGainOrder.setVisibility(View.VISIBLE);
								else
									mGainOrder.setVisibility(View.GONE);
								break;
							case 6:
								
								mCloseLayout.setVisibility(View.GONE);
								mAssessOrder.setVisibility(View.GONE);
								mGainOrder.setVisibility(View.GONE);
								// In both branches the buttons stay hidden, and only the label
								// changes. onClick reads that label for the assess button.
								if (commentstatus == 1) {
									mAssessOrder.setVisibility(View.GONE);
									mGainOrder.setVisibility(View.GONE);
									mAssessOrder.setText("评价");
								} else if (replystatus == 3) {
									mAssessOrder.setVisibility(View.GONE);
									mGainOrder.setVisibility(View.GONE);
									mAssessOrder.setText("追加评价");
								}

								break;
							default:
								break;
							}

							// The status image appears only when displaystatus exactly equals the
							// awaiting-payment text. The same displaystatus string is then shown
							// verbatim in the state view.
							if("等待付款".equals(product.displaystatus))
								mOrderStatus.setVisibility(View.VISIBLE);
							else
								mOrderStatus.setVisibility(View.GONE);
							
							
							mOrderState.setText(product.displaystatus);
							mOrderCode.setText(product.ordercode);
							mOrderDate.setText(DateUtil.dateFormat(product.orderdate, "yyyy-MM-dd HH:mm:ss"));
							mName.setText(product.deliveryman);
							mPhone.setText(product.deliverytel);
							mAddress.setText(product.deliveryaddress);

							mGoodsName.setText(String.format("%s(%s)", product.shopname, product.companyname));
							// Each amount is turned into a string by concatenation before
							// getDoubleData formats it. For example, 12.5 goes in as "12.5".
							mGoodsPrice.setText("¥" + StringUtil.getDoubleData("" + product.goodsprice));
							mGoodsOutPrice.setText("¥" + StringUtil.getDoubleData("" + product.outprice));
							// The activity discount is the sum of three fields. For example,
							// agioprice 2, specialprice 0 and fullamount 5 show "-¥" with 7
							// formatted. The row is hidden only when the sum is 0. The minus sign
							// is added here, so the fields hold positive amounts.
							if (product.agioprice + product.specialprice + product.fullamount == 0)
								mActivityLayout.setVisibility(View.GONE);
							else
								mActivityYouhui.setText("-¥" + StringUtil.getDoubleData("" + (product.agioprice + product.specialprice + product.fullamount)));

							// The shop discount follows the same rule: 0 hides the row, and any
							// other value is shown after "-¥".
							if (product.salessaleprice == 0)
								mYouhuiLayout.setVisibility(View.GONE);
							else
								mShopYouhui.setText("-¥" + StringUtil.getDoubleData(product.salessaleprice + ""));

							// Shipping is shown with a leading "+¥" because it adds to the total,
							// and 0 hides the row.
							if (product.orderrealpost == 0)
								mYunFeiLayout.setVisibility(View.GONE);
							else
								mYouFei.setText("+¥" + StringUtil.getDoubleData("" + product.orderrealpost));

							// When a red packet was used, its amount is put in parentheses before
							// the paid-in price. For example, redpacketprice 5 and paidinprice 20
							// show the note with 5 followed by ¥20, each passed through
							// getDoubleData.
							if (product.redpacketprice == 0)
								mPayPrice.setText("¥" + StringUtil.getDoubleData("" + product.paidinprice));
							else
								mPayPrice.setText("（含红包支付" + StringUtil.getDoubleData("" + product.redpacketprice) + "元）¥" + StringUtil.getDoubleData("" + product.paidinprice));

							
							mPayedPrice.setText("¥" + StringUtil.getDoubleData("" + product.dealprice));

							if (product.redmoney == 0)
								mRedLayout.setVisibility(View.GONE);
							else
								mChongRedPrice.setText("¥" + StringUtil.getDoubleData("" + product.redmoney));

							allproducts = product.allproducts;

							// Each count label treats a null list as 0. For example, a missing
							// allproducts shows a count of (0).
							mOrderGoods.setText("订单商品(" + (allproducts == null ? 0 : allproducts.size()) + ")");
							// The old adapter is emptied first, so if the list is then hidden it
							// holds no rows from an earlier tab. A fresh adapter is built only for
							// a non-empty list.
							if (mOrderAdapter != null) {
								mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
							}
							if (allproducts == null || allproducts.size() == 0) {
								mList.setVisibility(View.GONE);
							} else {
								// The same 0 and product.salerid are passed for every tab, and
								// only the list argument differs.
								mOrderAdapter = new OrderListAdapter(getActivity(), allproducts, 0, product.salerid);
								mList.setAdapter(mOrderAdapter);
								mList.setVisibility(View.VISIBLE);
							}

							// The other three lists are only stored and counted here. Their rows
							// appear only when their tab is clicked.
							outproducts = product.outproducts;

							mChuKuGoods.setText("出库商品(" + (outproducts == null ? 0 : outproducts.size()) + ")");
							notoutproducts = product.notoutproducts;
							mNoChuKuGoods.setText("未出库商品(" + (notoutproducts == null ? 0 : notoutproducts.size()) + ")");
							redproducts = product.redproducts;
							mChongHongGoods.setText("冲红商品(" + (redproducts == null ? 0 : redproducts.size()) + ")");
						} else {
							// A non-1 result shows the message the server sent. All views keep
							// their layout values.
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

	/**
	 * Highlights the tab at index id (0 all, 1 out, 2 not-out, 3 red) with white text on the
	 * filled shape. The other three tabs get blue text on the border-only shape. Any other id
	 * changes nothing.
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

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Uses product, which is set only after a successful response; until then there is no shop.
		case R.id.order_detail_goods_name_layout:
			if (product == null)
				break;
			Intent intent1 = new Intent();
			intent1.putExtra("shopId", product.salerid);
			ToActivity(intent1, ShopDetailActivity.class, false);
			break;

		case R.id.order_detail_assess:
			String assess = mAssessOrder.getText().toString();
			if (!"评价".equals(assess) && "追加评价".equals(assess)) {

			}
			break;
		// Passes the order code and status to the receipt confirmation screen. This code makes the
		// button visible only for status 5 with isreceipt 1, which happens after product is set.
		case R.id.order_detail_gain:// 确认收货
			Intent intent = new Intent();
			String ordercode = product.ordercode;
			int orderstatus = product.orderstatus;
			intent.putExtra("ordercode", ordercode);
			intent.putExtra("orderstatus", orderstatus);
			ToActivity(intent, OrderSureGainActivity.class, false);

			break;
		// Each tab case repeats the callback's steps. It highlights the tab, empties the current
		// adapter, then either hides the list for a null or empty list or attaches a new adapter.
		// Before any response every list is null, so the list just hides and product is not read.
		case R.id.order_detail_order_goods:
			setState(0);
			if (mOrderAdapter != null) {
				mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
			}
			if (allproducts == null || allproducts.size() == 0) {
				mList.setVisibility(View.GONE);
			} else {
				mOrderAdapter = new OrderListAdapter(getActivity(), allproducts, 0, product.salerid);
				mList.setAdapter(mOrderAdapter);
				mList.setVisibility(View.VISIBLE);
			}

			break;
		// Same steps with the out list and tab index 1.
		case R.id.order_detail_chuku_goods:
			setState(1);
			if (mOrderAdapter != null) {
				mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
			}
			if (outproducts == null || outproducts.size() == 0) {
				mList.setVisibility(View.GONE);
			} else {
				mOrderAdapter = new OrderListAdapter(getActivity(), outproducts, 0, product.salerid);
				mList.setAdapter(mOrderAdapter);
				mList.setVisibility(View.VISIBLE);
			}
			break;
		// Same steps with the not-out list and tab index 2.
		case R.id.order_detail_no_chuku_goods:
			setState(2);
			if (mOrderAdapter != null) {
				mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
			}
			if (notoutproducts == null || notoutproducts.size() == 0) {
				mList.setVisibility(View.GONE);
			} else {
				mOrderAdapter = new OrderListAdapter(getActivity(), notoutproducts, 0, product.salerid);
				mList.setAdapter(mOrderAdapter);
				mList.setVisibility(View.VISIBLE);
			}
			break;
		// Same steps with the red list and tab index 3.
		case R.id.order_detail_chonghong_goods:
			setState(3);
			if (mOrderAdapter != null) {
				mOrderAdapter.setData(new ArrayList<OrderDetail.OrderProduct>());
			}
			if (redproducts == null || redproducts.size() == 0) {
				mList.setVisibility(View.GONE);
			} else {
				mOrderAdapter = new OrderListAdapter(getActivity(), redproducts, 0, product.salerid);
				mList.setAdapter(mOrderAdapter);
				mList.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

}
