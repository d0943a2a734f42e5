/*
 * Lists orders filtered by state. A status from the intent, a choice in the state dialog and the
 * search button all lead to toFragment. toFragment builds a new list fragment for the state index
 * and swaps it into the order container, with the search text as an argument. The index kept in
 * the field id is shared by these paths, so a search stays within the last chosen state. The
 * dialog offers the labels in list, and their positions 0 to 9 are the same indexes that
 * getOrderState returns and toFragment switches on.
 */
package net.eldazo.ypzdw.ui.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.ChoiseOrderDialog;

public class OrderActivity extends BaseActivity implements ChoiseOrderDialog.ResultListener{
	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.order_search_content)
	private EditText mSearchText;
	@IOC(id = R.id.order_search)
	private View mSearchBtn;
	
	/**
	 * Labels for the state dialog. Each label's position must equal the index getOrderState maps
	 * it to, or a choice would open a different fragment.
	 */
	private List<String> list;

	private OrderListAllFragment orderAllFragment;
	private OrderListPendingFragment orderListPendingFragment;
	private OrderListPayFragment orderPayFragment;
	private OrderListOutLibraryFragment orderListOutLibraryFragment;
	private OrderListOutedLibraryFragment orderListOutedLibraryFragment;
	private OrderListGainFragment orderGainFragment;
	private OrderListSureFragment orderSureFragment;
	private OrderListTradingFragment orderListTradingFragment;
	private OrderListCloseFragment orderListCloseFragment;
	private OrderListAssessFragment orderListAssessFragment;
	
	/**
	 * Current state index used by searches. It stays 0, the all-orders list, when the activity
	 * opens without a status.
	 */
	private int id;
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_order;
	}
	@Override
	protected void trySetupData() {
	    // A missing status extra yields -2, which opens all orders. Any other value is used
	    // directly as the fragment index; for example, status 5 opens OrderListGainFragment under
	    // the order_gain title. Only 2, 3, 5 and 6 also set a title here.
	    int status = getIntent().getIntExtra("status", -2);
		if (status == -2) {
			mTitleText.setText(getString(R.string.order_all));
			toFragment(0, "");
		}else {
			if (status == 2) {
				mTitleText.setText(getString(R.string.order_pay));
			} else if (status == 3) {
				mTitleText.setText(getString(R.string.order_out_library));
			} else if (status == 5) {
				mTitleText.setText(getString(R.string.order_gain));
			} else if (status == 6) {
				mTitleText.setText(getString(R.string.order_sure));
			} 
			id = status;
			toFragment(status, "");
		}
		mTitleBack.setOnClickListener(this);
		mTitleText.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		list = new ArrayList<String>();
		list.add("全部订单");
		list.add("等待审核");
		list.add("等待付款");
		list.add("等待出库");
		list.add("已出库");
		list.add("等待收货");
		list.add("冲红待完成");
		list.add("交易完成");
		list.add("关闭订单");
		list.add("等待评价");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.title_text:
			// Clears the search box, since picking a state reloads the list without search text.
			mSearchText.setText("");
			ChoiseOrderDialog orderDialog = new ChoiseOrderDialog(this);
			// The dialog reports the picked label back through onResult.
			orderDialog.setOrderState(list).setResultListener(this);
			orderDialog.show();
			orderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			break;
		case R.id.order_search:
			String data = mSearchText.getText().toString();
			// id holds the state the activity was opened with, or the one last picked in the dialog.
			toFragment(id,data);
			break;
		}
	}
	@Override
	public void onResult(String orderState) {
		// getOrderState also writes the label into the title, and an unknown label maps to 0, all
		// orders.
		id = getOrderState(orderState);
		toFragment(id,"");
	}
	
	/**
	 * Each call builds a fresh fragment, even for the state already shown, so a search or a
	 * repeated choice reloads the list. A null or empty data string is stored as an empty
	 * searchText argument, so the fragment finds the key in both cases.
	 */
	private void toFragment(int id,String data) {
		Bundle bundle = new Bundle();
		if (data != null && data.length() != 0) {
			bundle.putString("searchText", data);
		} else {
			bundle.putString("searchText", "");
		}
		// An id outside 0 to 9 matches no case, so nothing is replaced and the current list stays.
		switch (id) {
		case 0:
			orderAllFragment = new OrderListAllFragment();
			orderAllFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_container, orderAllFragment).commit();
			break;
		case 1:
			orderListPendingFragment = new OrderListPendingFragment();
			orderListPendingFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.order_container, orderListPendingFragment).commit();
			break;
		case 2:
			orderPayFragment = new OrderListPayFragment();
			orderPayFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_container, orderPayFragment).commit();
			break;
		case 3:
			orderListOutLibraryFragment = new OrderListOutLibraryFragment();
			orderListOutLibraryFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.order_container, orderListOutLibraryFragment).commit();
			break;
		case 4:
			orderListOutedLibraryFragment = new OrderListOutedLibraryFragment();
			orderListOutedLibraryFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.order_container, orderListOutedLibraryFragment).commit();
			break;
		case 5:
			orderGainFragment = new OrderListGainFragment();
			orderGainFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_container, orderGainFragment).commit();
			break;
		case 6:
			orderSureFragment = new OrderListSureFragment();
			orderSureFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_container, orderSureFragment).commit();
			break;
		case 7:
			orderListTradingFragment = new OrderListTradingFragment();
			orderListTradingFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.order_container, orderListTradingFragment).commit();
			break;
		case 8:
			orderListCloseFragment = new OrderListCloseFragment();
			orderListCloseFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_container, orderListCloseFragment)
					.commit();
			break;
		case 9:
			orderListAssessFragment = new OrderListAssessFragment();
			orderListAssessFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_container, orderListAssessFragment)
					.commit();
			break;
		}
	}
	
	/**
	 * Maps a dialog label back to its state index by exact text match; for example, "等待出库" gives
	 * 3. These strings must stay identical to those added to list in trySetupData.
	 */
	private int getOrderState(String orderState) {
		// The title shows the picked label, even one that matches no state.
		mTitleText.setText(orderState);
		int id = 0;
		if ("全部订单".equals(orderState)) {
			id = 0;
		} else if ("等待审核".equals(orderState)) {
			id = 1;
		} else if ("等待付款".equals(orderState)) {
			id = 2;
		} else if ("等待出库".equals(orderState)) {
			id = 3;
		} else if ("已出库".equals(orderState)) {
			id = 4;
		} else if ("等待收货".equals(orderState)) {
			id = 5;
		} else if ("冲红待完成".equals(orderState)) {
			id = 6;
		} else if ("交易完成".equals(orderState)) {
			id = 7;
		} else if ("关闭订单".equals(orderState)) {
			id = 8;
		} else if ("等待评价".equals(orderState)) {
			id = 9;
		}
		return id;
	}
}
