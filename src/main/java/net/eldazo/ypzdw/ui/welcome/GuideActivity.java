package net.eldazo.ypzdw.ui.welcome;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.GoodsViewPager;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.widget.AdWidget;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.login.LoginActivity;

public class GuideActivity extends BaseActivity implements AdWidget.OnItemSelectedListener {

	@IOC(id = R.id.guide_adwidget)
	private AdWidget mAdWidget;
	
	@IOC(id = R.id.start)
	private ImageView mStart;
	
	@IOC(id = R.id.jump)
	private ImageView mJump;
	
	private int[] guides = { R.mipmap.ic_guide0, R.mipmap.ic_guide1, R.mipmap.ic_guide2, R.mipmap.ic_guide3 };
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_guide;
	}

	@Override
	protected void trySetupData() {
		List<GoodsViewPager> data = new ArrayList<GoodsViewPager>();
		for (int guideId : guides) {
			GoodsViewPager goodsViewPager = new GoodsViewPager();
			// The URI is built from the package name and the raw resource id, so each page loads a
			// bundled image rather than a network one.
			goodsViewPager.setPic(String.format("res://%s/%d", getPackageName(), guideId));
			data.add(goodsViewPager);
		}
		mAdWidget.setData(data, R.mipmap.comm_points_selected, R.mipmap.comm_points_select, R.mipmap.ic_default_img);
		mAdWidget.setPadding();
		mAdWidget.setOnItemSelectedListener(this);
		
		mStart.setOnClickListener(this);
		mJump.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.start:
		case R.id.jump:
			ToActivity(LoginActivity.class, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int select) {
		// Index 3 is the last entry of the four-element guides array. Adding or removing a guide
		// image requires changing this number too.
		if(select==3) {
			mStart.setVisibility(View.VISIBLE);
			mJump.setVisibility(View.GONE);
		} else {
			mStart.setVisibility(View.GONE);
			mJump.setVisibility(View.VISIBLE);
		}
	}

}
