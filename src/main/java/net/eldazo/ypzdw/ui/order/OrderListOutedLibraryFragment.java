/*
 * Lists orders page by page from mMedicinal.api.getOrder, called with the fixed first argument 4,
 * the search text from the fragment arguments and a page counter. It supports pull-to-refresh,
 * load-more and a tap that opens a row's details. trySetup hands orderLists to the adapter and
 * makes the first request; loadShops appends each reply to that list and advances page, and both
 * onLoadMore and onRefresh go through loadShops. The adapter's load flag allows one page load at a
 * time: onLoadMore clears it, and every reply or failure sets it again. onRefresh restarts from
 * page 1 with an empty list.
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

public class OrderListOutedLibraryFragment extends BaseFragment<OrderActivity> implements RecyclerView.LoadMoreListener,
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
     * Starts at 1, is reset by onRefresh and rises only after a reply that carried rows, so an
     * empty or failed reply leaves the next request on the same page.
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
        // getArguments must not be null here; a missing "searchText" entry gives null, which is
        // then sent with every request.
        searchText = getArguments().getString("searchText");
        orderLists = new ArrayList<>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        // Receives orderLists; each change to that list below is followed by notifyDataSetChanged.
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
        mMedicinal.api.getOrder(4,searchText, page, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                // Runs on the looper of the thread that delivered this callback; after 2000 ms it
                // stops the spinner only if a refresh left it showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 2000);
                if (result == 1) {
                    orderAdapter.setLoad(true);
                    // data must be a JSON array of OrderList; only the first element's rows form
                    // this page.
                    List<OrderList> mOrderList = JSON.parseArray(data, OrderList.class);
                    OrderList mlnuf = mOrderList.get(0);

                    loadOrder = mlnuf.rows;

                    if (loadOrder != null && loadOrder.size() > 0) {

                        // A page of two rows or fewer is treated as the last: for example, 1 row
                        // is still added and page moves on, but loadEnable marks loading finished.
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

                        // No items means nothing has loaded since setup or the last refresh, so
                        // the empty layout replaces the list; otherwise only a tip is shown.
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

                //取消刷新
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Posted on the view, so it runs on the UI thread after 2000 ms and clears
                        // the spinner whether or not the Handler task above already did.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }

            @Override
            public void onErrorResponse(String error) {
                // Re-arms the flag but leaves page unchanged, so the next load-more retries the
                // same page.
                orderAdapter.setLoad(true);
                Tips(error);
                setContentShown(true);
                //取消刷新
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);

            }
        });

    }


    //item点击
    @Override
    public void onRecyclerItemClick(View v, int position) {

        Intent intent = new Intent();
        // position indexes orderLists directly, so it must match the adapter's row order; the
        // extras carry that row's code and status to OrderDetailActivity.
        String ordercode = orderLists.get(position).ordercode;
        int orderstatus = orderLists.get(position).orderstatus;

        intent.putExtra("ordercode",ordercode);
        intent.putExtra("orderstatus",orderstatus);

        ToActivity(intent, OrderDetailActivity.class, false);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // Ignores further scroll-end calls until a reply or a failure re-arms the flag.
        if (orderAdapter.isLoad()) {
            orderAdapter.setLoad(false);
            loadShops(searchText);
        }
    }

    @Override
    public void onRefresh() {//刷新
        mSwipeRefreshLayout.setRefreshing(true);
        page = 1;
        // Emptied and redrawn before the request so old rows vanish at once and an empty reply
        // shows the empty layout.
        orderLists.clear();
        orderAdapter.notifyDataSetChanged();
        loadShops(searchText);
    }

}
