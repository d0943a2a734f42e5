/*
 * Shows the delivery address screen. It sets a fixed title, hides the extra title-bar view and
 * places a new AddressFragment into the container, which is where the address list is loaded. The
 * back row closes the activity.
 */
package net.eldazo.ypzdw.ui.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

public class AddressActivity extends BaseActivity {
	@IOC(id = R.id.title_back)
	private TableRow mBack;
	@IOC(id = R.id.title_text)
	private TextView mTitle;
	@IOC(id = R.id.other_text)
	private View mOtherText;

	@Override
	protected int getLayoutResouce() {
		// Reuses the order detail layout, which supplies the title-bar views and the container
		// that the fragment is placed in.
		return R.layout.activity_order_detail;
	}

	@Override
	protected void trySetupData() {
		mTitle.setText("收货地址");
		mOtherText.setVisibility(View.GONE);
		mBack.setOnClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment addressFragment = new AddressFragment();
		fragmentManager.beginTransaction().replace(R.id.container, addressFragment).commit();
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
