/*
 * Lists orders returned by getOrder with the fixed first argument 9, filtered by a search text,
 * with pull-to-refresh and scroll-driven paging. trySetup wires an OrderAdapter over orderLists
 * and issues the first request. onLoadMore and onRefresh both call loadShops, whose callbacks
 * append a page, advance page and show the empty-state view when nothing has ever loaded. The
 * adapter's load flag guards against overlapping load-more requests, and tapping a row opens
 * OrderDetailActivity with that order's code and status.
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

public class OrderListAssessFragment extends BaseFragment<OrderActivity> implements RecyclerView.LoadMoreListener, RecyclerView.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Same list object the adapter renders; positions reported by the adapter index into it.
     */
    private List<OrderList.RowsEntity> orderLists;
    private OrderAdapter orderAdapter;
    /**
     * Holds the rows of the latest successful response and is overwritten on each call.
     */
    private List<OrderList.RowsEntity> loadOrder;
    @IOC(id = R.id.order_no_order_layout)
    private View mNoOrderLayout;
    @IOC(id = R.id.order_no_order_text)
    private TextView mOrderText;
    @IOC(id = R.id.order_all_layout_recycler)
    private RecyclerView mLayoutRecycler;
    @IOC(id = R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page number sent with the next request; incremented only when rows were appended and reset
     * to 1 by onRefresh.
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
        // Requires a searchText argument; it is read once here and sent with every page request.
        searchText = getArguments().getString("searchText");
        orderLists = new ArrayList<>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        // Passing orderLists itself means appending to or clearing that list changes what the
        // RecyclerView shows once the adapter is notified.
        orderAdapter = new OrderAdapter(mActivity, R.layout.activity_order_item, orderLists);
        orderAdapter.setStatus(0);
        mLayoutRecycler.setAdapter(orderAdapter);
        mLayoutRecycler.addOnScrollListener(new HideBarListener(this));
        orderAdapter.setItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_clr);
        // Runs after all wiring so the first page can be appended and displayed.
        loadShops(searchText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadShops(String searchText) {
        mMedicinal.api.getOrder(9, searchText, page, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                // First of two spinner stops on this path: this one acts only if the layout is
                // still refreshing when 2000 ms have passed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 2000);
                if (result == 1) {
                    // Lets onLoadMore fire again now that the response is in.
                    orderAdapter.setLoad(true);
                    // Normalize the "defaultpic " key before parsing
                    List<OrderList> arrayList = JSON.parseArray(data.replaceAll("defaultpic ", "defaultpic"), OrderList.class);
                    // The payload is read as an array, and only its first page object's rows are
                    // taken.
                    OrderList orderList1 = arrayList.get(0);
                    loadOrder = orderList1.rows;
                    if (loadOrder == null || loadOrder.size() <= 0) {
                        if (loadOrder == null || loadOrder.size() == 0) {
                            orderAdapter.loadEnable();
                            // A zero count means no page has ever been loaded, so the "you have no
                            // related orders yet" placeholder replaces the list; with rows already
                            // shown, the empty page only produces a "no more data" tip.
                            if (orderAdapter.getItemCount() == 0) {
                                mNoOrderLayout.setVisibility(View.VISIBLE);
                                mLayoutRecycler.setVisibility(View.GONE);
                                mOrderText.setText("您还没有相关订单");
                            }else{
                                Tips("无更多数据");
                            }
                        }
                    } else {
                        // Two rows or fewer counts as the final page: with page 2 holding 1 row,
                        // the row is appended, page becomes 3 and loadEnable is called as for an
                        // empty page.
                        if (loadOrder.size() <= 2) {
                            orderAdapter.loadEnable();
                        }
                        mNoOrderLayout.setVisibility(View.GONE);
                        mLayoutRecycler.setVisibility(View.VISIBLE);
                        orderLists.addAll(loadOrder);
                        orderAdapter.notifyDataSetChanged();
                        // Only a non-empty page moves the counter, so an empty page is requested
                        // again with the same number.
                        page++;
                    }
                } else {
                    // Failure result: loading is re-armed and the server's message shown, with the
                    // list and page untouched.
                    orderAdapter.setLoad(true);
                    Tips(msg);
                }
                setContentShown(true);
                // Second spinner stop, which after 2000 ms clears refreshing without checking its
                // state, for both success and failure results.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }

            @Override
            public void onErrorResponse(String error) {
                orderAdapter.setLoad(true);
                Tips(error);
                setContentShown(true);
                // On a transport error the spinner is cleared after 2000 ms, after loading is
                // re-armed and the error shown.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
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
        // position is the adapter index, which matches orderLists because the adapter was built
        // over that list.
        String ordercode = orderLists.get(position).ordercode;
        int orderstatus = orderLists.get(position).orderstatus;
        intent.putExtra("ordercode", ordercode);
        intent.putExtra("orderstatus", orderstatus);
        ToActivity(intent, OrderDetailActivity.class, false);
    }

    @Override
    public void onLoadMore() {
        // Clearing the flag before the request and setting it again in every callback drops extra
        // load-more events while a request is in flight.
        if (orderAdapter.isLoad()) {
            orderAdapter.setLoad(false);
            loadShops(searchText);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page and emptying the list before reloading makes the new first page replace
        // the old rows instead of being added to them.
        mSwipeRefreshLayout.setRefreshing(true);
        page = 1;
        orderLists.clear();
        orderAdapter.notifyDataSetChanged();
        loadShops(searchText);
    }
}
