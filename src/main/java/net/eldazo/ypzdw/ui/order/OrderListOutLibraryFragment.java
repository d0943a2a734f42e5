/*
 * Lists orders page by page from mMedicinal.api.getOrder, called with the fixed first argument 3,
 * the search text from the fragment arguments and a page counter. It supports pull-to-refresh,
 * load-more and a tap that opens a row's details. trySetup hands orderLists to the adapter and
 * starts the first request; loadShops appends each reply to that list and advances page, and both
 * onLoadMore and onRefresh end in loadShops. The adapter's load flag keeps page loads one at a
 * time: onLoadMore clears it, and every reply or failure sets it again. onRefresh resets page and
 * empties the list before reloading.
 */
package net.eldazo.ypzdw.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.order.OrderAdapter;
import net.eldazo.ypzdw.temp.OrderList;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.widget.HideBarListener;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseFragment;

public class OrderListOutLibraryFragment extends BaseFragment<OrderActivity> implements RecyclerView.LoadMoreListener,
        RecyclerView.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    @IOC(id = R.id.order_all_layout_recycler)
    private RecyclerView mLayoutRecycler;
    @IOC(id = R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @IOC(id = R.id.order_no_order_layout)
    private View mNoOrderLayout;
    @IOC(id = R.id.order_no_order_text)
    private TextView mOrderText;

    private OrderAdapter orderAdapter;
    private List<OrderList.RowsEntity> orderLists;
    private List<OrderList.RowsEntity> loadOrder ;
    /**
     * Next page to request: it starts at 1, is reset by onRefresh and is raised only after a reply
     * with rows, so an empty or failed reply asks for the same page next time.
     */
    private int page = 1;
    private String searchText;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_order_all;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {

        mNoOrderLayout.setVisibility(View.GONE);
        searchText = getArguments().getString("searchText");
        orderLists = new ArrayList<>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        // Built over orderLists; each later change to that list is followed by
        // notifyDataSetChanged.
        orderAdapter = new OrderAdapter(mActivity, R.layout.activity_order_item, orderLists);
        orderAdapter.setStatus(0);
        mLayoutRecycler.setAdapter(orderAdapter);
        mLayoutRecycler.addOnScrollListener(new HideBarListener(this));//滚动时隐藏BAR
        orderAdapter.setItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this); //下拉刷新
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_clr);//设置刷新的样式

        loadShops(searchText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadShops(String searchText) {
        mMedicinal.api.getOrder(3,searchText, page, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                // A Handler made here uses the looper of the thread running this callback; after
                // 2000 ms it stops the spinner only if a refresh is still showing it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 2000);
                if (result == 1) {
                    // Re-arms onLoadMore, which clears this flag before each request, so no second
                    // page load starts until a reply or a failure.
                    orderAdapter.setLoad(true);
                    // data must be a JSON array of OrderList; only the first element's rows are
                    // used as this page.
                    List<OrderList> mOrderList = JSON.parseArray(data, OrderList.class);
                    OrderList mlnuf = mOrderList.get(0);

                    loadOrder = mlnuf.rows;

                    if (loadOrder != null && loadOrder.size() > 0) {

                        // Two rows or fewer count as the last page: for example, 2 rows are still
                        // appended and page goes from 1 to 2, but loadEnable marks loading
                        // finished.
                        if (loadOrder.size() <= 2) {
                            orderAdapter.loadEnable(); //加载完毕
                        }


                        mNoOrderLayout.setVisibility(View.GONE);
                        mLayoutRecycler.setVisibility(View.VISIBLE);
                        orderLists.addAll(loadOrder);//如果请求到更多数据

                        orderAdapter.notifyDataSetChanged();
                        page++;
                    } else if(loadOrder==null ||loadOrder.size()==0){  //如果没请求到的数据条目等于没有
                        orderAdapter.loadEnable();

                        // Zero items means nothing has loaded since setup or the last refresh, so
                        // the empty layout replaces the list; otherwise the shown rows stay and
                        // only a tip appears.
                        if(orderAdapter.getItemCount()==0){  // 如果第一次就是0条数据啧显示没有为空布局
                            mNoOrderLayout.setVisibility(View.VISIBLE);
                            mLayoutRecycler.setVisibility(View.GONE);
                            mOrderText.setText("您还没有相关订单");
                        }else{  //多次请求返回0条时提示
                            Tips("无更多数据");
                        }
                    }
                }else {
                    orderAdapter.setLoad(true);
                    Tips(msg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                orderAdapter.setLoad(true);
                Tips(error);
                setContentShown(true);
                //取消刷新
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the task in onResponse, this stops the spinner without checking
                        // it, and it is posted on the view so it runs on the UI thread.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

    }


    //item点击
    @Override
    public void onRecyclerItemClick(View v, int position) {

        // Skips clicks while the list is empty, for example right after onRefresh cleared it.
        if(orderLists!=null && orderLists.size()>0) {  //如果数据存在

            Intent intent = new Intent();
            String ordercode = orderLists.get(position).ordercode;
            int orderstatus = orderLists.get(position).orderstatus;

            intent.putExtra("ordercode",ordercode);
            intent.putExtra("orderstatus",orderstatus);

            ToActivity(intent, OrderDetailActivity.class, false);
        }
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // While the flag is cleared, further scroll-end callbacks are ignored until a response
        // or a failure sets it again.
        if (orderAdapter.isLoad()) {
            orderAdapter.setLoad(false);
            loadShops(searchText);
        }
    }

    @Override
    public void onRefresh() {//刷新
        mSwipeRefreshLayout.setRefreshing(true);
        page = 1;
        // Cleared before the request so stale rows vanish at once and an empty reply shows the
        // empty layout instead of a tip.
        orderLists.clear();
        orderAdapter.notifyDataSetChanged();
        loadShops(searchText);
    }

}
