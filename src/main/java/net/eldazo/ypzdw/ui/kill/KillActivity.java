/*
 * Shows today's flash-sale screen: on setup it asks the API for the list of sale activities and
 * builds one KillFragment per activity, passing each its activityid under the "id" key. With one
 * activity that fragment replaces the container directly. With two or more, the first two become
 * pages switched by the radio group through FragmentAdapter, and each radio button is labelled by
 * setRadioText with its time window and a status. The back row in the title bar closes the screen
 * through onClick.
 */
package net.eldazo.ypzdw.ui.kill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.FragmentAdapter;
import net.eldazo.ypzdw.temp.KillActivityBean;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.DateUtil;
import net.eldazo.ypzdw.ui.BaseActivity;

public class KillActivity extends BaseActivity {

	@IOC(id = R.id.title_text)
	private TextView mTitle;
	@IOC(id = R.id.title_back)
	private TableRow mBack;

	@IOC(id = R.id.radio_group)
	private RadioGroup mRadioGroup;
	@IOC(id = R.id.radio_activity1)
	private RadioButton mRadioActivity1;
	@IOC(id = R.id.radio_activity2)
	private RadioButton mRadioActivity2;
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_kill;
	}

	@Override
	protected void trySetupData() {
		mTitle.setText("今日秒杀");
		mBack.setOnClickListener(this);
		// Declared final so the anonymous callback can fill it; it is only used in the two-or-more
		// branch.
		final ArrayList<Fragment> fragments=new ArrayList<Fragment>();
		mMedicinal.api.getActivitys(new API.ResponseListener() {
			
			@Override
			public void onResponse(int result, String msg, String data) {				
				if(result==1){
					List<KillActivityBean> mData = JSON.parseArray(data, KillActivityBean.class);
					Bundle bundle=new Bundle();
					// An empty list matches neither branch, so the container stays empty and the
					// radio group keeps its layout visibility.
					if(mData.size()==1) {
						bundle.putInt("id", mData.get(0).activityid);
						KillFragment acOneFragment = KillFragment.instantiation(bundle);
						getSupportFragmentManager().beginTransaction().replace(R.id.container, acOneFragment).commit();
					}else if(mData.size()>=2){
						bundle.putInt("id", mData.get(0).activityid);
						KillFragment acOneFragment = KillFragment.instantiation(bundle);
						// A fresh Bundle is needed here: putting the second id into the bundle
						// already given to the first fragment would change that fragment's
						// arguments too.
						bundle=new Bundle();
						bundle.putInt("id", mData.get(1).activityid);
						KillFragment acTwoFragment = KillFragment.instantiation(bundle);						
						fragments.add(acOneFragment);
						fragments.add(acTwoFragment);
						mRadioGroup.setVisibility(View.VISIBLE);
						new FragmentAdapter(KillActivity.this, fragments, R.id.container, mRadioGroup, getSupportFragmentManager());
						// The first button is clicked before the labels are set, so if
						// setRadioText finds the second activity running, its own performClick
						// overrides this default.
						mRadioActivity1.performClick();//默认选中第一个	
						setRadioText(mRadioActivity1, mData.get(0).starttime, mData.get(0).endtime);						
						setRadioText(mRadioActivity2, mData.get(1).starttime, mData.get(1).endtime);
					}
				
				}else{
					Tips("获取秒杀数据失败啦");
				}							
			}
			
			@Override
			public void onErrorResponse(String error) {
				Tips(error);				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	private void setRadioText(RadioButton radioButton, long startTime, long endTime){		
		StringBuilder sBuilder=new StringBuilder();
		// 格式：HH:mm - HH:mm \n状态
		sBuilder.append(DateUtil.dateFormat(startTime, "HH:mm")).append(" - ");
		sBuilder.append(DateUtil.dateFormat(endTime, "HH:mm")).append("\n");		
		// Dividing by 1000 makes now.getTime() hold whole seconds since the epoch, and that value
		// is compared directly with startTime and endTime below.
		Date now=new Date(System.currentTimeMillis()/1000);
		
		// Example: with start 36000 and end 39600, now 37000 gives "抢购中" and clicks the button,
		// while now 40000 gives "已结束" and stops the button reacting to clicks.
		if(now.getTime()<startTime){
			sBuilder.append("即将开始");
		}else if(now.getTime()>=startTime && now.getTime()<=endTime){
			sBuilder.append("抢购中");
			radioButton.performClick();
		}else if(now.getTime()>endTime){
			sBuilder.append("已结束");
			radioButton.setClickable(false);
		}
		radioButton.setText(sBuilder.toString());	
	}

}
