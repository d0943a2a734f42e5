/*
 * Shows, in a pull-to-refresh list, the coupons that can be taken from one vendor. Setup reads
 * vendor_id from the host activity's intent, wires the adapter and refresh listener, fetches once,
 * and registers a receiver so that each "dole_coupon_success" broadcast refetches. A pull to
 * refresh takes the same getData path. Every answer, success or error, hides the spinner 200 ms
 * later through endRefresh.
 */
package net.eldazo.ypzdw.ui.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.coupon.CouponGetListAdapter;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.widget.MyRefreshLayout;
import net.eldazo.ypzdw.ui.BaseFragment;

public class CouponGetFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    final String TAG = "CouponGetFragment";
    @IOC(id = R.id.refreshLayout)
    MyRefreshLayout refreshLayout;
    @IOC(id = R.id.listview)
    ListView listView;

    CouponGetListAdapter adapter;

    List<Coupon> couponList = new ArrayList<Coupon>();

    private int vendor_id;

    private MyBroadcastReceiver myReceiver;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_coupon_get_layout;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);
        // A missing extra yields 0, which is still sent as the vendor id.
        vendor_id = mActivity.getIntent().getIntExtra("vendor_id", 0);
        adapter = new CouponGetListAdapter(couponList, getActivity(),
                mMedicinal);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.blue_clr);
        getData();

        // 注册广播
        myReceiver = new MyBroadcastReceiver();
        // Registered on the activity, not the fragment, so onDestroy must unregister it on the
        // activity to pair with this call.
        getActivity().registerReceiver(myReceiver,
                new IntentFilter("dole_coupon_success"));
    }

    private void getData() {
        mMedicinal.api.getCouponList(vendor_id, new API.ResponseListener() {

                    @Override
                    public void onResponse(int result, String msg, String data) {
                        endRefresh();
                        // A result of 1 means success, and data is then parsed as a JSON array of
                        // coupons.
                        if (result == 1) {
                            couponList = JSON.parseArray(data, Coupon.class);
                            // A null or empty list returns without touching the adapter, so the
                            // rows from the previous fetch stay on screen.
                            if (couponList == null || couponList.size() < 1) {
                                return;
                            }
                            adapter.setData(couponList);
                            adapter.notifyDataSetChanged();
                        } else {
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        endRefresh();
                    }
                });
    }

    private void endRefresh() {
        // A new Handler on the calling thread delays the stop by 200 ms; the isRefreshing check
        // makes a repeat call harmless.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 200);
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("dole_coupon_success")) {
                LogUtil.i(TAG, "dole_coupon_success!");
                // Shows the spinner by hand, since this refetch does not come from a pull gesture.
                refreshLayout.setRefreshing(true);
                getData();
            }
        }
    }
}
