/*
 * Shows one paged, searchable list of orders fetched by getOrder with 1 as its first argument, and
 * opens the detail screen for a tapped row. trySetup wires the recycler, adapter, swipe refresh
 * and click handling, then asks for page 1. loadShops appends each non-empty page to orderLists,
 * the list the adapter shares, and advances page. onLoadMore fetches the next page only while the
 * adapter's load flag is set. onRefresh resets page and the list before fetching again.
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

public class OrderListPendingFragment extends BaseFragment<OrderActivity> implements
        RecyclerView.LoadMoreListener, RecyclerView.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    @IOC(id = R.id.order_all_layout_recycler)
    private RecyclerView mLayoutRecycler;

    @IOC(id = R.id.order_no_order_layout)
    private View mNoOrderLayout;

    @IOC(id = R.id.order_no_order_text)
    private TextView mOrderText;

    @IOC(id = R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private OrderAdapter orderAdapter;
    /**
     * Backing list handed to the adapter; pages are appended and refresh clears it in place, so it
     * must stay the same instance for notifyDataSetChanged to show changes.
     */
    private List<OrderList.RowsEntity> orderLists;
    /**
     * Rows of the latest reply only; null or empty means that page had no orders.
     */
    private List<OrderList.RowsEntity> loadOrder;
    private String searchText;
    /**
     * Next page to ask for: starts at 1 and rises by one after each non-empty page. An empty reply
     * leaves it unchanged, so a later load-more asks for that page again.
     */
    private int page = 1;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_order_all;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mNoOrderLayout.setVisibility(View.GONE);

        // getArguments() is null unless a bundle was set, so the fragment must be created with
        // arguments; a missing key only gives a null search text.
        searchText = getArguments().getString("searchText");

        orderLists = new ArrayList<OrderList.RowsEntity>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        orderAdapter = new OrderAdapter(mActivity, R.layout.activity_order_item, orderLists);
        orderAdapter.setStatus(0);
        mLayoutRecycler.setAdapter(orderAdapter);
        mLayoutRecycler.addOnScrollListener(new HideBarListener(this));

        orderAdapter.setItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_clr);

        loadShops(searchText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //加载数据
    private void loadShops(String searchText) {
        mMedicinal.api.getOrder(1, searchText, page, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                // Stops the refresh spinner two seconds after any reply, whatever its result.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 2000);

                if (result == 1) {
                    // Every reply or failure re-arms onLoadMore. onLoadMore disarms it before
                    // each request, so scrolling sends one request at a time.
                    orderAdapter.setLoad(true);
                    // Expects data to be a JSON array whose first element holds the rows; an empty
                    // array would make get(0) throw.
                    List<OrderList> orderList = JSON.parseArray(data, OrderList.class);
                    OrderList rows = orderList.get(0);
                    loadOrder = rows.rows;
                    if (loadOrder != null && loadOrder.size() > 0) {
                        // A page of one or two rows is still shown but also calls loadEnable, as
                        // an empty page does. For example, a 2-row reply on page 1 appends both
                        // rows, runs loadEnable and moves page to 2.
                        if (loadOrder.size() <= 2) {
                            orderAdapter.loadEnable();
                        }
                        mNoOrderLayout.setVisibility(View.GONE);
                        mLayoutRecycler.setVisibility(View.VISIBLE);
                        orderLists.addAll(loadOrder);
                        orderAdapter.notifyDataSetChanged();
                        page++;
                    } else if (loadOrder == null || loadOrder.size() == 0) {
                        orderAdapter.loadEnable();
                        // Zero items means nothing was ever loaded for this search, so the
                        // empty-state view replaces the recycler; otherwise a tip says there is no
                        // more data.
                        if (orderAdapter.getItemCount() == 0) {
                            mNoOrderLayout.setVisibility(View.VISIBLE);
                            mLayoutRecycler.setVisibility(View.GONE);
                            mOrderText.setText("您还没有相关订单");
                        } else {
                            Tips("无更多数据");
                        }
                    }
                } else {
                    // A failed result code keeps the list and page unchanged and shows the server
                    // message.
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
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        Intent intent = new Intent();
        // position indexes orderLists directly, so it must match the adapter's row order.
        String ordercode = orderLists.get(position).ordercode;
        int orderstatus = orderLists.get(position).orderstatus;
        intent.putExtra("ordercode", ordercode);
        intent.putExtra("orderstatus", orderstatus);
        ToActivity(intent, OrderDetailActivity.class, false);
    }

    @Override
    public void onLoadMore() {
        // Drops scroll triggers while a request is in flight.
        if (orderAdapter.isLoad()) {
            orderAdapter.setLoad(false);
            loadShops(searchText);
        }
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Reset before loadShops reads page; clearing and notifying first removes the old rows
        // before page 1 is appended.
        page = 1;
        orderLists.clear();
        orderAdapter.notifyDataSetChanged();
        loadShops(searchText);
    }
}
