/*
 * Hosts one of three coupon screens chosen by the integer "type" intent extra: it swaps the
 * matching fragment into coupon_content and sets the title to match. Back, from the system or from
 * the title-bar row, goes through onBackPressed so the caller always gets the result code.
 */
package net.eldazo.ypzdw.ui.coupon;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

public class CouponActivity extends BaseActivity {
	// 当前类型（0：领取；1：使用；2：列表）
	private int type;

	@IOC(id = R.id.title_text)
	TextView tvTitle;

	@IOC(id = R.id.title_back)
	TableRow tableRow;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_coupon;
	}

	@Override
	protected void trySetupData() {
		type = getIntent().getIntExtra("type", 0);
		// Starts as the plain coupon title, so an unknown type keeps it and adds no fragment; 0
		// gives the get screen, 1 the use screen and 2 the list.
		int TITLE_TEXT = R.string.coupon;
		switch (type) {
		case 0:
			TITLE_TEXT = R.string.get_coupon;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.coupon_content, new CouponGetFragment())
					.commit();
			break;
		case 1:
			TITLE_TEXT = R.string.use_coupon;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.coupon_content, new CouponUseFragment())
					.commit();
			break;
		case 2:
			TITLE_TEXT = R.string.coupon;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.coupon_content, new CouponListFragment())
					.commit();
			break;
		default:
			break;
		}
		tableRow.setOnClickListener(this);
		tvTitle.setText(getResources().getString(TITLE_TEXT));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// GET_COUPON_RESULT_CODE is set before finishing so the calling screen receives it.
		setResult(Constant.GET_COUPON_RESULT_CODE);
		finish();
		super.onBackPressed();
	}

}
