/*
 * Shows one order's details. It reads the order code and status from the intent and hosts one of
 * two detail fragments, passing the code on as the fragment argument. The back row closes the
 * activity.
 */
package net.eldazo.ypzdw.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

public class OrderDetailActivity extends BaseActivity {
	@IOC(id = R.id.title_back)
	private TableRow mBack;
	@IOC(id = R.id.title_text)
	private TextView mTitle;
	@IOC(id = R.id.other_text)
	private View mOtherText;
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_order_detail;
	}

	@Override
	protected void trySetupData() {
		mTitle.setText(getString(R.string.order_detail));
		mOtherText.setVisibility(View.GONE);
		mBack.setOnClickListener(this);
		String ordercode = getIntent().getStringExtra("ordercode");
		// A missing orderstatus gives -5, which is below the threshold and so gets
		// OrderDetailFragment. Statuses of 5 or more get OrderDetailFragment1.
		int type = getIntent().getIntExtra("orderstatus", -5);
		Bundle bundle = new Bundle();
		// If the intent has no ordercode, getStringExtra returns null, and null is what the
		// fragment receives.
		bundle.putString("ordercode", ordercode);
		if (type >= 5) {
			OrderDetailFragment1 orderDetailFragment1 = new OrderDetailFragment1();
			orderDetailFragment1.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, orderDetailFragment1).commit();
		} else {
			OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
			orderDetailFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, orderDetailFragment).commit();
		}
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
