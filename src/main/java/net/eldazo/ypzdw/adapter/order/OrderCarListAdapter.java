/*
 * Shows one row per seller group on the order submission screen, with shop name, logistics and
 * free-postage flags, postage, up to three product thumbnails, a summed price and a coupon picker.
 * initData4Adapter first sorts each group's coupons into usable and unusable lists, keyed by
 * seller id. From the usable list it drops any platform coupon that CouponUtil's shared selection
 * already assigns to a different seller. getView reads those maps and CouponUtil's chosen coupon
 * for the row's seller. The constructor and setData both rebuild the maps, but neither notifies
 * the list view.
 */
package net.eldazo.ypzdw.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.temp.OrderCar;
import net.eldazo.ypzdw.tool.util.CouponUtil;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.coupon.CouponActivity;
import net.eldazo.ypzdw.ui.order.OrderGoodsList;
import net.eldazo.ypzdw.ui.order.OrderSubmitFragment;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

/**
 * 不同商店商品 # 按商店分组
 */
public class OrderCarListAdapter extends BaseAdapter {
	private Context context;

	/**
	 * One entry per seller group; a row's position indexes straight into this list.
	 */
	private List<OrderCar.OrderGoods> orderCars = null;

	/**
	 * Both maps are keyed by salerid and replaced wholesale on every initData4Adapter call.
	 */
	private Map<Integer, ArrayList<Coupon>> useableCouponMap = null;
	private Map<Integer, ArrayList<Coupon>> unUseableCouponMap = null;

	private LayoutInflater mLayoutInflater;
	/**
	 * Raw order data string, handed unchanged to OrderGoodsList as the goodsListData extra
	 * together with the clicked row position.
	 */
	private String orderListData;
	private OrderSubmitFragment mFragment;

	public OrderCarListAdapter(OrderSubmitFragment fragment,
			List<OrderCar.OrderGoods> orderCars, String data) {
		// The fragment must already be attached here, because its activity becomes the context
		// used for inflating, reading resources and starting screens.
		this.context = fragment.getActivity();
		mFragment = fragment;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.orderCars = orderCars;
		this.orderListData = data;
		// The maps must exist before the first getView, which looks them up without checks.
		initData4Adapter();
	}

	/**
	 * Replaces the groups and rebuilds the coupon maps, but leaves refreshing the list view to the
	 * caller.
	 */
	public void setData(List<OrderCar.OrderGoods> orderCars, String data) {
		this.orderCars = orderCars;
		this.orderListData = data;
		LogUtil.i("OrderCarListAdapter", "data:" + data);
		initData4Adapter();
	}

	private void initData4Adapter() {
		// Fresh maps on each call, so sellers from an earlier data set do not linger.
		useableCouponMap = new HashMap<Integer, ArrayList<Coupon>>();
		unUseableCouponMap = new HashMap<Integer, ArrayList<Coupon>>();

		// Unlike getCount, this loop needs orderCars and every group's order_coupon_list to be
		// non-null.
		for (OrderCar.OrderGoods orderGoods : orderCars) {
			// 该订单所有优惠券
			ArrayList<Coupon> useableCouponList = new ArrayList<>();
			ArrayList<Coupon> unUseableCouponList = new ArrayList<>();

			// A coupon whose is_usable is neither 1 nor 0 lands in neither list.
			for (Coupon coupon : orderGoods.order_coupon_list) {
				// 可用优惠券
				if (coupon.is_usable == 1) {
					useableCouponList.add(coupon);
				} else if (coupon.is_usable == 0) {
					unUseableCouponList.add(coupon);
				}
			}

			// 该订单可用优惠券(排除在其他供应商中使用平台券)
			ArrayList<Coupon> finalUseableCouponList = new ArrayList<>();
			// already choose platform coupon list not null
			if (CouponUtil.getInstance().getChoosedPlatformCouponList() != null
					&& CouponUtil.getInstance().getChoosedPlatformCouponList()
					.size() >= 1) {
				// A usable coupon is dropped when its id matches a chosen platform coupon whose
				// saler_id is another seller. Example: coupon 7 chosen for seller 3 stays in
				// seller 3's list but is removed from seller 5's list.
				for (Coupon coupon : useableCouponList) {
					boolean add = true;
					for (Coupon platformCoupon : CouponUtil.getInstance()
							.getChoosedPlatformCouponList()) {
						if (coupon.id == platformCoupon.id
								&& (platformCoupon.saler_id != orderGoods.salerid)) {
							add = false;
							break;
						}
					}
					if (add) {
						finalUseableCouponList.add(coupon);
					}
				}
			} else {
				// With no platform coupon chosen, the unfiltered usable list itself is stored.
				finalUseableCouponList = useableCouponList;
			}

			// Two groups with the same salerid would share one entry, with the later group's lists
			// overwriting the earlier ones.
			useableCouponMap.put(orderGoods.salerid, finalUseableCouponList);
			unUseableCouponMap.put(orderGoods.salerid, unUseableCouponList);
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never called for it.
		return orderCars == null ? 0 : orderCars.size();
	}

	@Override
	public OrderCar.OrderGoods getItem(int i) {
		return orderCars.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		// Views are inflated once and then recycled, with their child lookups cached in a
		// ViewHolder stored as the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.order_car_list_item, viewGroup, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.order_car_list_item_factory);
			viewHolder.wuliu = (TextView) convertView.findViewById(R.id.order_car_list_item_wuliu);
			viewHolder.freepost = (TextView) convertView.findViewById(R.id.order_car_list_item_freepost);

			viewHolder.mGoodsLayout = (View) convertView.findViewById(R.id.order_car_list_item_goods_layout);
			viewHolder.mGoodsIamge = (LinearLayout) convertView.findViewById(R.id.order_car_list_item_goods_image);
			viewHolder.goodsNum = (TextView) convertView.findViewById(R.id.order_car_list_item_num);
			viewHolder.yunfei = (TextView) convertView.findViewById(R.id.order_car_list_item_yunfei);
			viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.order_car_list_item_total_price);

			viewHolder.tvCouponChoose = (TextView) convertView.findViewById(R.id.tv_coupon_choose);
			viewHolder.tvCouponNum = (TextView) convertView.findViewById(R.id.tv_coupon_num);
			viewHolder.couponLayout = (View) convertView.findViewById(R.id.layout_coupon);
			viewHolder.couponLine = (View) convertView.findViewById(R.id.coupon_line);

			viewHolder.oneImage = (SimpleDraweeView) convertView.findViewById(R.id.order_car_list_item_image_one);
			viewHolder.twoImage = (SimpleDraweeView) convertView.findViewById(R.id.order_car_list_item_image_two);
			viewHolder.threeIamge = (SimpleDraweeView) convertView.findViewById(R.id.order_car_list_item_image_three);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final OrderCar.OrderGoods orderCar = orderCars.get(position);
		// Both lookups find an entry for every group that initData4Adapter processed.
		final ArrayList<Coupon> useableCouponList = useableCouponMap.get(orderCar.salerid);
		final ArrayList<Coupon> unuseableCouponList = unUseableCouponMap.get(orderCar.salerid);

		String dataText = String.format("%s(%s)", orderCar.shopname, orderCar.companyname);
		viewHolder.name.setText(dataText);

		// The chosen coupon comes from CouponUtil's shared state. A missing coupon or an empty
		// useDes falls back to the choose_to_use string.
		Coupon choosedCoupon = CouponUtil.getInstance().getChoosedCoupon(orderCar.salerid);
		if (choosedCoupon != null) {
			if (TextUtils.isEmpty(choosedCoupon.useDes)) {
				viewHolder.tvCouponChoose
						.setText(context
								.getResources()
								.getString(R.string.choose_to_use));
			} else {
				viewHolder.tvCouponChoose.setText(choosedCoupon.useDes);
			}
		} else {
			viewHolder.tvCouponChoose
					.setText(context.getResources().getString(R.string.choose_to_use));
		}

		// Values other than 1 or 0 leave the logistics text as it was.
		int islogistics = orderCar.islogistics;
		if (islogistics == 1) {
			viewHolder.wuliu.setText("统一物流");
		} else if (islogistics == 0) {
			viewHolder.wuliu.setText("自主物流");
		}

		int freepostenable = orderCar.freepostenable;
		if (freepostenable == 1) {
			viewHolder.freepost.setText("包邮");
		} else if (freepostenable == 0) {
			viewHolder.freepost.setVisibility(View.INVISIBLE);
		}

		// The coupon row appears only when at least one usable coupon survives the platform
		// filter, and the count fills the useable_coupon_count format.
		if (useableCouponList.size() < 1) {
			viewHolder.couponLayout.setVisibility(View.GONE);
			viewHolder.couponLine.setVisibility(View.GONE);
		} else {
			viewHolder.couponLayout.setVisibility(View.VISIBLE);
			viewHolder.couponLine.setVisibility(View.VISIBLE);
			viewHolder.tvCouponNum
					.setText(context
							.getResources()
							.getString(R.string.useable_coupon_count, useableCouponList.size()));
		}

		viewHolder.yunfei.setText("¥"
				+ StringUtil.getDoubleData(String
				.valueOf(orderCar.orderpostamount)));

		// The total sums smallprice over every goods entry, not only the thumbnailed ones.
		// Example: four items priced 10, 20, 5 and 1.5 give 36.5, three thumbnails and "...
		// 共4个商品".
		double totalPrice = 0;
		final List<OrderCar.OrderGoods.GoodsEntity> imageList = orderCars
				.get(position).goods;
		if (imageList != null && imageList.size() != 0) {
			int len = imageList.size();
			// Only three thumbnails exist, so a leading ellipsis marks any goods beyond them.
			if (len > 3) {
				viewHolder.goodsNum.setText("...  共" + len + "个商品");
			} else {
				viewHolder.goodsNum.setText("共" + len + "个商品");
			}
			// The guard above excludes zero, so default covers three or more items and shows only
			// the first three.
			switch (len) {
				case 1: {
					viewHolder.oneImage.setVisibility(View.VISIBLE);
					viewHolder.twoImage.setVisibility(View.GONE);
					viewHolder.threeIamge.setVisibility(View.GONE);

					ImageUitl.load(imageList.get(0).pic, viewHolder.oneImage);
				}
				break;
				case 2: {
					viewHolder.oneImage.setVisibility(View.VISIBLE);
					viewHolder.twoImage.setVisibility(View.VISIBLE);
					viewHolder.threeIamge.setVisibility(View.GONE);

					ImageUitl.load(imageList.get(0).pic, viewHolder.oneImage);
					ImageUitl.load(imageList.get(1).pic, viewHolder.twoImage);
				}
				break;
				default:
					viewHolder.oneImage.setVisibility(View.VISIBLE);
					viewHolder.twoImage.setVisibility(View.VISIBLE);
					viewHolder.threeIamge.setVisibility(View.VISIBLE);

					ImageUitl.load(imageList.get(0).pic, viewHolder.oneImage);
					ImageUitl.load(imageList.get(1).pic, viewHolder.twoImage);
					ImageUitl.load(imageList.get(2).pic,
							viewHolder.threeIamge);
					break;
			}

			for (int i = 0; i < len; i++) {
				totalPrice += imageList.get(i).smallprice;
			}
		}

		// An empty or null goods list shows a total of 0.
		viewHolder.totalPrice.setText("¥"
				+ StringUtil.getDoubleData(String.valueOf(totalPrice)));

		// Listeners are reattached on every bind so that the captured position and orderCar match
		// the row a recycled view now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goodsListData", orderListData);
				intent.putExtra("id", position);
				intent.setClass(context, OrderGoodsList.class);
				context.startActivity(intent);
			}
		});

		// 商店名称
		viewHolder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The shop detail screen receives the group's salerid as shopId.
				intent.putExtra("shopId", orderCar.salerid);
				intent.setClass(context, ShopDetailActivity.class);
				context.startActivity(intent);
			}
		});

		// 优惠券选择
		viewHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CouponActivity.class);
				// The two lists passed to CouponActivity are this seller's entries from the
				// filtered maps.
				intent.putParcelableArrayListExtra("useableCouponList",
						useableCouponList);
				intent.putParcelableArrayListExtra("unUseableCouponList",
						unuseableCouponList);
				intent.putExtra("salerId", orderCar.salerid);
				intent.putExtra("type", 1);
				// Started through the fragment so the result reaches the fragment's
				// onActivityResult under GET_COUPON_REQ_CODE.
				mFragment.startActivityForResult(intent, Constant.GET_COUPON_REQ_CODE);
			}
		});

		return convertView;
	}

	/**
	 * Holds child views found once at inflation so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView name;
		TextView wuliu;
		TextView yunfei;
		TextView freepost;
		View mGoodsLayout;

		TextView totalPrice;
		TextView goodsNum;

		TextView tvCouponChoose;
		TextView tvCouponNum;
		View couponLayout;
		View couponLine;

		LinearLayout mGoodsIamge;
		SimpleDraweeView oneImage;
		SimpleDraweeView twoImage;
		SimpleDraweeView threeIamge;
	}
}
