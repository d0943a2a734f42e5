/*
 * Shows the user's coupons on three swipeable tabs, 0 unused, 1 used and 2 expired, each with its
 * own list, adapter, refresh layout, failure view, tab label and page counters kept in parallel
 * fields ending in 0, 1 or 2. Setup builds the pages in initView, then requests page 1 of every
 * tab. A pull resets that tab's page to 1 and refetches, while load-more requests the page its
 * counter already holds. getDataByType sends every request; on success doRequestSucessLogic fills
 * the list, the label count and the load-more switch, and on failure the tab shows its failure
 * state.
 */
package net.eldazo.ypzdw.ui.coupon;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.coupon.CouponListAdapter;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.widget.MyRefreshLayout;
import net.eldazo.ypzdw.tool.widget.MyViewPagerItem;
import net.eldazo.ypzdw.ui.BaseFragment;

public class CouponListFragment extends BaseFragment {
    /**
     * Next page to request for each tab, starting at 1; doRequestSucessLogic advances it after
     * every success and MyRefreshListener resets it to 1.
     */
    private int page0 = 1;
    private int page1 = 1;
    private int page2 = 1;
    /**
     * Total pages per tab, taken from the server's page_count; load-more stays on only while the
     * next page is within it.
     */
    private int totalPage0 = 1;
    private int totalPage1 = 1;
    private int totalPage2 = 1;

    @IOC(id = R.id.btn_confirm)
    Button btnConfirm;
    @IOC(id = R.id.viewpager)
    ViewPager pager;
    @IOC(id = R.id.viewpagertab)
    SmartTabLayout viewPagerTab;

    /**
     * Owned by the fragment and handed to the adapters; a request while the page field is 1 clears
     * them, later pages append.
     */
    List<Coupon> couponList0 = new ArrayList<Coupon>();
    List<Coupon> couponList1 = new ArrayList<Coupon>();
    List<Coupon> couponList2 = new ArrayList<Coupon>();

    private MyViewPagerItem pagerItem0, pagerItem1, pagerItem2;

    private MyRefreshLayout refreshLayout0, refreshLayout1, refreshLayout2;

    private View loadingLayout0;// 加载失败页面
    private View loadingLayout1;// 加载失败页面
    private View loadingLayout2;// 加载失败页面

    /**
     * Text views inside the three tab headers; each label formats the tab's coupon count, or "-"
     * while it is unknown or after a failure.
     */
    private TextView tv0, tv1, tv2;

    /**
     * One handler for every delayed spinner change, so shows and hides run in the order they were
     * posted.
     */
    private Handler handler = new Handler();

    CouponListAdapter unUsedAdapter;// 未使用
    CouponListAdapter usedAdapter;// 已使用
    CouponListAdapter outDateAdapter;// 已过期

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_coupon_use_layout;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);
        // The confirm button in this layout stays hidden for the whole life of the list.
        btnConfirm.setVisibility(View.GONE);
        initView();
        // 第一次加载数据
        getDataByType(page0, 0);
        getDataByType(page1, 1);
        getDataByType(page2, 2);
    }

    public void initView() {
        // The same page layout is inflated three times without a parent, giving each tab its own
        // list, refresh and loading views.
        View view0 = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_coupon_get_layout, null);
        View view1 = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_coupon_get_layout, null);
        View view2 = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_coupon_get_layout, null);

        // Labels start with "-" in place of the count until the first answer for that tab arrives.
        pagerItem0 = MyViewPagerItem.ofView(getResources().getString(R.string.unused, "-"),
                view0);
        pagerItem1 = MyViewPagerItem.ofView(getResources().getString(R.string.used, "-"),
                view1);
        pagerItem2 = MyViewPagerItem.ofView(getResources().getString(R.string.out_date, "-"),
                view2);

        // The third argument is the tab index, passed to the adapter.
        unUsedAdapter = new CouponListAdapter(couponList0, getActivity(), 0);
        usedAdapter = new CouponListAdapter(couponList1, getActivity(), 1);
        outDateAdapter = new CouponListAdapter(couponList2, getActivity(), 2);

        ListView unUsedListView = (ListView) view0.findViewById(R.id.listview);

        ListView usedListView = (ListView) view1.findViewById(R.id.listview);

        ListView outDateListView = (ListView) view2
                .findViewById(R.id.listview);

        // 加载失败页面
        loadingLayout0 = view0.findViewById(R.id.loadingLayout);
        loadingLayout1 = view1.findViewById(R.id.loadingLayout);
        loadingLayout2 = view2.findViewById(R.id.loadingLayout);

        unUsedListView.setAdapter(unUsedAdapter);
        usedListView.setAdapter(usedAdapter);
        outDateListView.setAdapter(outDateAdapter);

        ViewPagerItemAdapter itemAdapter = new ViewPagerItemAdapter(
                ViewPagerItems.with(getActivity()).add(pagerItem0)
                        .add(pagerItem1).add(pagerItem2).create());

        pager.setAdapter(itemAdapter);

        viewPagerTab.setBackgroundColor(getResources().getColor(R.color.white_clr));

        // The custom tab view must be set before setViewPager, which builds the tabs that getTabAt
        // reads below.
        viewPagerTab.setCustomTabView(R.layout.coupon_tab_item,
                R.id.tv_coupon_tab);
        viewPagerTab.setViewPager(pager);

        // These point into the built tab headers so later answers can rewrite each tab's count.
        tv0 = (TextView) viewPagerTab.getTabAt(0).findViewById(R.id.tv_coupon_tab);
        tv1 = (TextView) viewPagerTab.getTabAt(1).findViewById(R.id.tv_coupon_tab);
        tv2 = (TextView) viewPagerTab.getTabAt(2).findViewById(R.id.tv_coupon_tab);

        refreshLayout0 = (MyRefreshLayout) view0
                .findViewById(R.id.refreshLayout);
        refreshLayout1 = (MyRefreshLayout) view1
                .findViewById(R.id.refreshLayout);
        refreshLayout2 = (MyRefreshLayout) view2
                .findViewById(R.id.refreshLayout);

        refreshLayout0.setColorSchemeResources(R.color.blue_clr);
        refreshLayout1.setColorSchemeResources(R.color.blue_clr);
        refreshLayout2.setColorSchemeResources(R.color.blue_clr);

        refreshLayout0.setOnRefreshListener(new MyRefreshListener(0));
        refreshLayout1.setOnRefreshListener(new MyRefreshListener(1));
        refreshLayout2.setOnRefreshListener(new MyRefreshListener(2));

        refreshLayout0.setOnLoadListener(new MyLoadListener(0));
        refreshLayout1.setOnLoadListener(new MyLoadListener(1));
        refreshLayout2.setOnLoadListener(new MyLoadListener(2));

        // Load-more starts off; doRequestSucessLogic turns it on only when more pages remain.
        refreshLayout0.setLoadMoreEnable(false);
        refreshLayout1.setLoadMoreEnable(false);
        refreshLayout2.setLoadMoreEnable(false);

        // The spinners show 200 ms later through the shared handler; the hide for an answer is
        // queued 200 ms after that answer, so it runs after these shows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout0.setRefreshing(true);
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout1.setRefreshing(true);
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout2.setRefreshing(true);
            }
        }, 200);

        // These params replace any the pager had, putting it directly below the tab strip and
        // filling the rest of the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.viewpagertab);
        params.setMargins(0, 0, 0, 0);
        pager.setLayoutParams(params);
    }

    /**
     * @ Des :根据type获取数据
     */
    private void getDataByType(final int page, final int couponType) {
        // page is read at call time. The success path checks the page field, not this argument, to
        // decide whether to clear the list; an empty answer checks this argument.
        mMedicinal.api.getUserCouponList(page, couponType, new API.ResponseListener() {

            @Override
            public void onResponse(int result, String msg, String data) {
                LogUtil.i("CouponListAdapter", "coupponType:" + couponType);
                // Result 1 is success, and data is a JSON object whose coupon_list, coupon_count
                // and page_count fields are read here and in doRequestSucessLogic.
                if (result == 1) {
                    // The spinner or load-more indicator is cleared whatever the answer holds.
                    endRefreshorLoad(couponType);

                    JSONObject jsonObject = JSON.parseObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("coupon_list");

                    // A missing or empty "coupon_list" sets the label count to 0; on page 1 (a
                    // refresh) it also empties the list, else list and page counter stay.
                    if (jsonArray == null || jsonArray.size() < 1) {
                        // Example: on a first load with page_count 0, doRequestSucessLogic clears
                        // the list and moves the page counter to 2, and since 2 > 0 it turns
                        // load-more off.
                        if (page == 1)
                            doRequestSucessLogic(couponType, jsonObject, new ArrayList<Coupon>());
                        // Runs after doRequestSucessLogic, so its 0 count overwrites the label set
                        // there.
                        showNoDataLayout(couponType);
                        return;
                    }

                    // Data is present, so the failure view is removed from the page rather than
                    // just made invisible.
                    hideFailedLayout(couponType);
                    List<Coupon> couponResultList = JSON.parseArray(
                            jsonArray.toString(), Coupon.class);

                    doRequestSucessLogic(couponType, jsonObject, couponResultList);

                } else {
                    // The message is shown, then showFailedLayout resets the tab's count label and
                    // switches load-more off.
                    Tips(msg);
                    endRefreshorLoad(couponType);
                    showFailedLayout(couponType);
                }

            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                endRefreshorLoad(couponType);
                showErrorLayout(couponType);
            }
        });
    }

    /**
     * @ Des : 请求成功的处理逻辑
     */
    private void doRequestSucessLogic(int couponType, JSONObject jsonObject,
                                      List<Coupon> couponResultList) {
        switch (couponType) {

            case 0:
                // getIntValue gives 0 when coupon_count is absent.
                tv0.setText(getResources().getString(R.string.unused, jsonObject
                        .getIntValue("coupon_count")));
                totalPage0 = jsonObject.getIntValue("page_count");

                // Reads the field, not the requested page: a refresh has set it to 1, so the old
                // rows are dropped before the new ones are added.
                if (page0 == 1) {
                    couponList0.clear();
                }
                couponList0.addAll(couponResultList);
                unUsedAdapter.setData(couponList0);
                unUsedAdapter.notifyDataSetChanged();
                // Example: with page_count 3, after page 1 the counter is 2 and load-more turns
                // on; after page 3 it is 4, above 3, so load-more turns off.
                page0++;
                if (page0 > totalPage0) {
                    refreshLayout0.setLoadMoreEnable(false);
                } else {
                    refreshLayout0.setLoadMoreEnable(true);
                }
                break;

            case 1:
                // Same steps as tab 0, on the used-coupon fields.
                tv1.setText(getResources().getString(R.string.used, jsonObject
                        .getIntValue("coupon_count")));
                totalPage1 = jsonObject.getIntValue("page_count");

                if (page1 == 1) {
                    couponList1.clear();
                }
                couponList1.addAll(couponResultList);
                usedAdapter.setData(couponList1);
                usedAdapter.notifyDataSetChanged();
                page1++;
                if (page1 > totalPage1) {
                    refreshLayout1.setLoadMoreEnable(false);
                } else {
                    refreshLayout1.setLoadMoreEnable(true);
                }
                break;

            case 2:
                // Same steps as tab 0, on the expired-coupon fields.
                tv2.setText(getResources().getString(R.string.out_date, jsonObject
                        .getIntValue("coupon_count")));
                totalPage2 = jsonObject.getIntValue("page_count");

                if (page2 == 1) {
                    couponList2.clear();
                }
                couponList2.addAll(couponResultList);
                outDateAdapter.setData(couponList2);
                outDateAdapter.notifyDataSetChanged();
                page2++;
                if (page2 > totalPage2) {
                    refreshLayout2.setLoadMoreEnable(false);
                } else {
                    refreshLayout2.setLoadMoreEnable(true);
                }
                break;
        }
    }

    /**
     * @ Des : 加载失败布局
     * @ Param :  @param couponType
     */
    private void showErrorLayout(int couponType) {
        // On a request error, load-more is switched off so no further page is tried, the failure
        // view becomes invisible and the label count returns to "-".
        switch (couponType) {
            case 0:
                refreshLayout0.setLoadMoreEnable(false);
                loadingLayout0.setVisibility(View.INVISIBLE);
                tv0.setText(getResources().getString(R.string.unused, "-"));
                break;
            case 1:
                refreshLayout1.setLoadMoreEnable(false);
                loadingLayout1.setVisibility(View.INVISIBLE);
                tv1.setText(getResources().getString(R.string.used, "-"));
                break;
            case 2:
                refreshLayout2.setLoadMoreEnable(false);
                loadingLayout2.setVisibility(View.INVISIBLE);
                tv2.setText(getResources().getString(R.string.out_date, "-"));
                break;
        }
    }

    /**
     * @ Des : 加载失败布局
     * @ Param :  @param couponType
     */
    private void showFailedLayout(int couponType) {
        // Used when the server answers with a result other than 1; the effect on each tab is the
        // same as showErrorLayout.
        switch (couponType) {
            case 0:
                refreshLayout0.setLoadMoreEnable(false);
                loadingLayout0.setVisibility(View.INVISIBLE);
                tv0.setText(getResources().getString(R.string.unused, "-"));
                break;
            case 1:
                refreshLayout1.setLoadMoreEnable(false);
                loadingLayout1.setVisibility(View.INVISIBLE);
                tv1.setText(getResources().getString(R.string.used, "-"));
                break;
            case 2:
                refreshLayout2.setLoadMoreEnable(false);
                loadingLayout2.setVisibility(View.INVISIBLE);
                tv2.setText(getResources().getString(R.string.out_date, "-"));
                break;
        }
    }

    /**
     * @ Des : 显示无数据页面
     * @ Param :  @param couponType
     */
    private void showNoDataLayout(int couponType) {
        // Unlike the failure layouts, this leaves load-more as doRequestSucessLogic or earlier
        // answers set it.
        switch (couponType) {
            case 0:
                // INVISIBLE keeps the view's space in the page, while hideFailedLayout uses GONE
                // to remove it.
                loadingLayout0.setVisibility(View.INVISIBLE);
                tv0.setText(getResources().getString(R.string.unused, 0));
                break;
            case 1:
                loadingLayout1.setVisibility(View.INVISIBLE);
                tv1.setText(getResources().getString(R.string.used, 0));
                break;
            case 2:
                loadingLayout2.setVisibility(View.INVISIBLE);
                tv2.setText(getResources().getString(R.string.out_date, 0));
                break;
        }
    }

    /**
     * @ Des : 隐藏失败布局
     * @ Param :  @param couponType
     */
    private void hideFailedLayout(int couponType) {
        switch (couponType) {
            case 0:
                loadingLayout0.setVisibility(View.GONE);
                break;
            case 1:
                loadingLayout1.setVisibility(View.GONE);
                break;
            case 2:
                loadingLayout2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * @ Des : 结束刷新或者加载
     * @ Param :  @param Type 0-未使用 1-已使用 2-已过期
     */
    private void endRefreshorLoad(int Type) {
        // Each tab's indicators stop 200 ms after the answer; both the refresh and the loading
        // state are cleared because the same answer may end either a pull or a load-more, and the
        // checks skip whichever one is idle.
        switch (Type) {
            case 0:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshLayout0.isRefreshing()) {
                            refreshLayout0.setRefreshing(false);
                        }
                        if (refreshLayout0.isLoading()) {
                            refreshLayout0.setLoading(false);
                        }
                    }
                }, 200);
                break;
            case 1:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshLayout1.isRefreshing()) {
                            refreshLayout1.setRefreshing(false);
                        }
                        if (refreshLayout1.isLoading()) {
                            refreshLayout1.setLoading(false);
                        }
                    }
                }, 200);
                break;
            case 2:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshLayout2.isRefreshing()) {
                            refreshLayout2.setRefreshing(false);
                        }
                        if (refreshLayout2.isLoading()) {
                            refreshLayout2.setLoading(false);
                        }
                    }
                }, 200);
                break;
        }
    }

    private class MyLoadListener implements MyRefreshLayout.OnLoadListener {

        /**
         * Stays -1 until the constructor sets it; any value other than 0, 1 or 2 makes onLoad do
         * nothing.
         */
        int loadType = -1;

        public MyLoadListener(int type) {
            loadType = type;
        }

        @Override
        public void onLoad() {
            switch (loadType) {
                case 0:
                    // The counter already points at the next unread page because it was advanced
                    // after the last success.
                    getDataByType(page0, 0);
                    break;
                case 1:
                    getDataByType(page1, 1);
                    break;
                case 2:
                    getDataByType(page2, 2);
                    break;
            }
        }
    }

    private class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * Uses the same tab index scheme as MyLoadListener.
         */
        int refreshType = -1;

        public MyRefreshListener(int type) {
            refreshType = type;
        }

        @Override
        public void onRefresh() {
            switch (refreshType) {
                case 0:
                    // Resetting to 1 before the request makes the success path clear the list
                    // instead of appending to it.
                    page0 = 1;
                    getDataByType(page0, 0);
                    break;
                case 1:
                    page1 = 1;
                    getDataByType(page1, 1);
                    break;
                case 2:
                    page2 = 1;
                    getDataByType(page2, 2);
                    break;
            }
        }
    }
}
