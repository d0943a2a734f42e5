/*
 * Shows the products of an order detail, one row each, with image, name, factory, spec/unit, price
 * and quantity. The status field decides whether the quantity appears as plain text (0) or as an
 * editable CountView (1). Stepper presses change num on the OrderProduct objects held in the list
 * itself, so the list carries the edited quantities to any code that reads it. Tapping a row opens
 * the goods detail screen with the goods id and the shop id.
 */
package net.eldazo.ypzdw.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.OrderDetail;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.widget.CountView;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

public class OrderListAdapter extends BaseAdapter {

	private Context context;

	private List<OrderDetail.OrderProduct> orderProducts = null;
	private LayoutInflater mLayoutInflater;
	/**
	 * 0 shows the read-only quantity and 1 shows the stepper; any other value leaves both views'
	 * visibility as inflated or recycled.
	 */
	private int status;
	/**
	 * Passed to the goods detail screen under the "uid" extra.
	 */
	private int shopId;

	public OrderListAdapter(Context context,
			List<OrderDetail.OrderProduct> orderProducts, int status, int shopid) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(this.context);
		this.orderProducts = orderProducts;
		this.status = status;
		this.shopId = shopid;
	}

	public void setData(List<OrderDetail.OrderProduct> data) {
		orderProducts = data;
		// Changed rather than invalidated: an invalidated adapter counts as empty to the list view.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return orderProducts == null ? 0 : orderProducts.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mLayoutInflater.inflate(
					R.layout.order_detail_list_item, viewGroup, false);
			viewHolder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.order_list_item_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.order_list_item_name);
			viewHolder.factory = (TextView) convertView
					.findViewById(R.id.order_list_item_factory);
			viewHolder.spce = (TextView) convertView
					.findViewById(R.id.order_list_item_spce);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.order_list_item_price);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.order_list_item_num);
			viewHolder.countView = (CountView) convertView
					.findViewById(R.id.order_list_item_countview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final OrderDetail.OrderProduct orderProduct = orderProducts
				.get(position);

		ImageUitl.load(orderProduct.pic, viewHolder.image);
		viewHolder.name.setText(orderProduct.proname);
		viewHolder.factory.setText(orderProduct.factory);
		viewHolder.spce.setText(orderProduct.specification + "/"
				+ orderProduct.utils);
		viewHolder.price.setText("¥"
				+ StringUtil.getDoubleData("" + orderProduct.payprice));
		viewHolder.num.setText("x " + orderProduct.num);
		// The stepper is seeded with the product's current quantity for both arguments on every
		// bind.
		viewHolder.countView.setInitData(orderProduct.num, orderProduct.num);
		viewHolder.countView
				.setOnCountChangeListener(new CountView.OnCountChangeListener() {
					@Override
					public void onDel() {
						// The stepper edits the shared product object directly, while the "x" text
						// keeps the old number until the row is bound again.
						orderProduct.num--;
					}

					@Override
					public void onAdd() {
						orderProduct.num++;
					}
				});

		// The listener is reattached on each bind so that a recycled row opens the product it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GoodsBusDetailActivity.class);
				intent.putExtra("goodsid", orderProduct.goodsid);
				intent.putExtra("uid", shopId);
				context.startActivity(intent);
			}
		});

		// Visibility is set on every bind because recycled rows may come from a row that was shown
		// in the other mode.
		switch (status) {
			case 0:
				viewHolder.num.setVisibility(View.VISIBLE);
				viewHolder.countView.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.num.setVisibility(View.GONE);
				viewHolder.countView.setVisibility(View.VISIBLE);
				break;
		}

		return convertView;
	}

	static class ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView factory;
		TextView spce;
		TextView price;
		TextView num;
		CountView countView;
	}
}
