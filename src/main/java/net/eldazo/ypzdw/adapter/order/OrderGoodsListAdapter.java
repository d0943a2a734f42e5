/*
 * Shows the goods of one seller group, one row per entry, with name, image, factory, quantity,
 * price, spec/unit and a gift note. Rows are inflated once and reused through a ViewHolder kept in
 * the view's tag.
 */
package net.eldazo.ypzdw.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.OrderCar;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.StringUtil;

public class OrderGoodsListAdapter extends BaseAdapter {

	private Context context;

	private List<OrderCar.OrderGoods.GoodsEntity> orderGoodses;

	public OrderGoodsListAdapter(Context context,
			List<OrderCar.OrderGoods.GoodsEntity> orderGoodses) {
		this.context = context;
		this.orderGoodses = orderGoodses;
	}

	@Override
	public int getCount() {
		// The list has no null check, so it must be non-null whenever the list view asks for a
		// count.
		return orderGoodses.size();
	}

	@Override
	public Object getItem(int i) {
		return orderGoodses.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// The inflater is fetched only when a new row must be inflated; recycled rows skip
			// this step.
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			convertView = mLayoutInflater.inflate(
					R.layout.order_goods_list_item, viewGroup, false);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.order_goods_list_item_name);
			viewHolder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.order_goods_list_item_image);
			viewHolder.factory = (TextView) convertView
					.findViewById(R.id.order_goods_list_item_factory);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.order_goods_list_item_num);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.order_goods_list_item_price);
			viewHolder.spce = (TextView) convertView
					.findViewById(R.id.order_goods_list_item_spce);
			viewHolder.desc = (TextView) convertView
					.findViewById(R.id.order_goods_list_item_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrderCar.OrderGoods.GoodsEntity orderGoods = orderGoodses.get(i);
		viewHolder.name.setText(orderGoods.pname);
		ImageUitl.load(orderGoods.pic, viewHolder.image);
		viewHolder.factory.setText(orderGoods.factory);
		// The quantity shown includes gifts: goodsnum 5 and giftcount 2 display "x7".
		viewHolder.num.setText("x"
				+ (orderGoods.goodsnum + orderGoods.giftcount));
		viewHolder.price.setText("¥"
				+ StringUtil.getDoubleData(orderGoods.payprice + ""));
		// Specification and unit are joined with a slash, for example "10mg/盒".
		viewHolder.spce.setText(orderGoods.specification + "/"
				+ orderGoods.utils);
		// The note is explicitly made visible again in the else branch, so a recycled row hidden
		// for a gift-free item shows it once more.
		if (orderGoods.giftcount == 0) {
			viewHolder.desc.setVisibility(View.GONE);
		} else {
			viewHolder.desc.setVisibility(View.VISIBLE);
			viewHolder.desc.setText(String
					.format("(包含%d个赠品)", orderGoods.giftcount));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		SimpleDraweeView image;
		TextView factory;
		TextView spce;
		TextView num;
		TextView desc;
		TextView price;
	}
}
