/*
 * Shows the goods of one entry of an order cart that is passed in as JSON. trySetupData parses the
 * "goodsListData" extra, takes the first cart, picks the entry at the "id" extra, and lists its
 * goods with a count in the title bar. The back row finishes the activity.
 */
package net.eldazo.ypzdw.ui.order;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.order.OrderGoodsListAdapter;
import net.eldazo.ypzdw.temp.OrderCar;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.widget.ComListView;
import net.eldazo.ypzdw.ui.BaseActivity;

public class OrderGoodsList extends BaseActivity {
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.other_text)
	private TextView mOtherText;
	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.order_goods_list)
	private ComListView recyclerView;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_order_goods_list;
	}

	@Override
	protected void trySetupData() {
		String data = getIntent().getStringExtra("goodsListData");
		// id defaults to -1 when the extra is absent. It is used directly as an index into list,
		// so the caller must pass a valid index.
		int id = getIntent().getIntExtra("id", -1);
		List<OrderCar> arrayList = JSON.parseArray(data, OrderCar.class);
		OrderCar orderCar = arrayList.get(0);
		final OrderGoodsListAdapter adapter = new OrderGoodsListAdapter(this, orderCar.list.get(id).goods);
		recyclerView.setAdapter(adapter);
		mTitleText.setText(getString(R.string.order_list));
		mOtherText.setText("共" + orderCar.list.get(id).goods.size() + "个");
		mTitleBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

}
