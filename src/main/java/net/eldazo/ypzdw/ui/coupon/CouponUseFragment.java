/*
 * Shows a two-tab pager of coupons passed in through the hosting activity's intent: the first tab
 * lists the usable coupons and the second the unusable ones. Each list sits in its own ListView,
 * backed by a CouponUseListAdapter that also receives the saler id. Tab titles are formatted from
 * string resources with each list's size. A page-change listener shows the confirm button only on
 * the first tab, and there gives the pager a 50 dp bottom margin so the button does not cover it.
 * Confirming ends the activity with a result code.
 */
package net.eldazo.ypzdw.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

import java.util.ArrayList;

import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.coupon.CouponUseListAdapter;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.util.BaseUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.widget.MyViewPagerItem;
import net.eldazo.ypzdw.ui.BaseFragment;

/**
 * 支付面板/优惠券的使用情况
 */
public class CouponUseFragment extends BaseFragment {

    @IOC(id = R.id.viewpagertab)
    SmartTabLayout viewPagerTab ;
    @IOC(id = R.id.viewpager)
    ViewPager pager ;

    @IOC(id = R.id.btn_confirm)
    Button btnConfirm ;

    private ArrayList<Coupon> useableCouponList ;
    private ArrayList<Coupon> unUseableCouponList ;

    private int salerId ;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_coupon_use_layout;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);


        // Both list extras must be present, since their sizes are read below; a missing salerId
        // becomes -1.
        Intent intent = getActivity().getIntent() ;
        useableCouponList = intent.getParcelableArrayListExtra("useableCouponList") ;
        unUseableCouponList = intent.getParcelableArrayListExtra("unUseableCouponList") ;
        salerId = intent.getIntExtra("salerId", -1) ;

        // The same layout is inflated twice so each tab gets its own ListView instance.
        View view1 = LayoutInflater.from(mActivity).inflate(R.layout.fragment_coupon_get_layout, null) ;
        View view2 = LayoutInflater.from(mActivity).inflate(R.layout.fragment_coupon_get_layout, null) ;

        MyViewPagerItem item1 = MyViewPagerItem.ofView(getResources().getString(R.string.useable_coupon, useableCouponList.size()), view1) ;
        MyViewPagerItem item2 = MyViewPagerItem.ofView(getResources().getString(R.string.unusealbe_coupon, unUseableCouponList.size()), view2) ;

        CouponUseListAdapter useableAdapter = new CouponUseListAdapter(useableCouponList, getActivity()) ;
        CouponUseListAdapter unUseableAdapter = new CouponUseListAdapter(unUseableCouponList, getActivity()) ;

        useableAdapter.setSalerId(salerId);
        unUseableAdapter.setSalerId(salerId);

        ListView listView1 = (ListView) view1.findViewById(R.id.listview) ;
        ListView listView2 = (ListView) view2.findViewById(R.id.listview) ;

        listView1.setAdapter(useableAdapter);
        listView2.setAdapter(unUseableAdapter);

        // Pages keep the order they are added in, so position 0 in onPageSelected is the usable
        // list.
        ViewPagerItemAdapter adapter = new ViewPagerItemAdapter(ViewPagerItems.with(getActivity())
                .add(item1)
                .add(item2)
                .create());
        pager.setAdapter(adapter);

        viewPagerTab.setBackgroundColor(getResources().getColor(R.color.white_clr));

        viewPagerTab.setCustomTabView(R.layout.coupon_tab_item, R.id.tv_coupon_tab);
        viewPagerTab.setViewPager(pager);

        final int dpValue = BaseUtil.dip2px(getActivity(), 50) ;

        // One params object is shared by both branches of the listener. The BELOW rule keeps the
        // pager under the tab strip each time the params are reapplied; only the bottom margin
        // changes.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) ;
        params.addRule(RelativeLayout.BELOW, R.id.viewpagertab);
        // Registered on the tab layout, which was linked to the pager just above. Button and
        // margin changes happen only when a page is selected, so the state before any selection
        // comes from the layout resource.
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                LogUtil.i("CouponUseFragment", "onPageSelceted--> position:" + i);
                // Page 0 (usable coupons) shows the button and reserves 50 dp under the pager; any
                // other page hides the button and removes the margin.
                if (i == 0){
                    btnConfirm.setVisibility(View.VISIBLE) ;
                    params.setMargins(0, 0, 0, dpValue);
                    pager.setLayoutParams(params);
                }else {
                    btnConfirm.setVisibility(View.GONE) ;
                    params.setMargins(0, 0, 0, 0);
                    pager.setLayoutParams(params);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes with GET_COUPON_RESULT_CODE and no result intent.
                getActivity().setResult(Constant.GET_COUPON_RESULT_CODE);
                getActivity().finish() ;
            }
        });

    }
}
