/*
 * Shows a fixed about screen: getLayoutResouce picks the layout, then trySetupData fills the
 * header title, version line, agreement text and a fixed description, and wires the header back
 * row to close the screen.
 */
package net.eldazo.ypzdw.ui.profile;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

public class AboutActivity extends BaseActivity {

	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.about_image)
	private SimpleDraweeView mAboutImage;
	@IOC(id = R.id.title)
	private TextView mTitle;
	@IOC(id = R.id.agreement)
	private TextView mAgreement;
	@IOC(id = R.id.description)
	private TextView mDescription;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_about;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText("关于我们");
		// The version line is read through getString, while the agreement line passes its resource
		// id straight to setText.
		mTitle.setText(getString(R.string.about_version));
		mAgreement.setText(R.string.about_title);
		mDescription.setText("“药采购”是药品终端网旗下移动端服务平台，致力于让采购者随时随地的获得一站式药品采购服务。\n"
				+ "药品终端网成立于2010年，是基于B2B的第三方药品电子商务服务平台，于2014年4月3日正式获得由国家食品药品监督管理总局批准颁发的互联网药品交易服务资格A类证书。\n"
				+ "平台通过为医药公司和药厂，以及采购者搭建互联网交易平台，来减少药品流通环节，降低采购成本，降低药品价格。让药店、医疗结构可以更便捷、更安全、更实惠的采购药品……");

		// The header back row uses the normal back handling, so it closes the screen the same way
		// the system back key does.
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
