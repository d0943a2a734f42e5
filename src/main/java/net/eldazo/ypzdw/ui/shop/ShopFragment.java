/*
 * Lists shops page by page, either all shops or a keyword search, chosen by the launching intent's
 * "isSearch" and "keyword" extras. The shops list is shared with ShopAdapter; each successful,
 * non-empty response appends a page, notifies the adapter and advances currentPage. The adapter's
 * load flag gates onLoadMore: it is cleared before a request and set again on a successful
 * response. Clicking a shop whose status is 1 opens its detail page with the Shop object.
 */
package net.eldazo.ypzdw.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.shop.ShopAdapter;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.widget.HideBarListener;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseFragment;

/**
 * 所有的药店
 */
public class ShopFragment extends BaseFragment<ShopActivity> implements RecyclerView.ItemClickListener, RecyclerView.LoadMoreListener {


    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_recycler;
    }

    private ArrayList<Shop> shops;

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;

    /**
     * Starts at 1 and advances only after a non-empty page, so an empty or failed page is
     * requested again on the next load.
     */
    private int currentPage = 1;

    private ShopAdapter mAdapter;

    /**
     * Together with key, it is read from the activity's intent in trySetup and not changed
     * afterwards.
     */
    private boolean isSearch;//是否搜索

    private String key;

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        //判断是不是搜索页面，在页面进行跳转的
        Intent intent = mActivity.getIntent();
        isSearch = intent.getBooleanExtra("isSearch", false);
        key = intent.getStringExtra("keyword");
        if (isSearch) {
            mActivity.setText(key);
        }

        shops = new ArrayList<>();

        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));

        mAdapter = new ShopAdapter(mActivity, R.layout.layout_shop_item, shops);

        mLayoutRecycler.setAdapter(mAdapter);

        mLayoutRecycler.addOnScrollListener(new HideBarListener(this));

        mAdapter.setItemClickListener(this);

        // The first page is requested straight away; later pages come through onLoadMore.
        if (isSearch) {
            searchShops();
        } else {
            loadShops();
        }
    }

    /**
     * 点击item 的监听
     *
     * @param itemView
     * @param pos
     */
    @Override
    public void onRecyclerItemClick(View itemView, int pos) {
        // Positions at or past the end of shops are ignored.
        if (pos < shops.size()) {
            Shop shop = shops.get(pos);
            int status = shop.status;
            // Only status 1 opens the detail page; any other status logs the shop's qq and phone
            // and shows the "shop suspended" tip.
            if (status == 1) {//打开 // shop -> shopDetailActivity
                Intent intent = new Intent();
                intent.putExtra("shop", shop);
                ToActivity(intent, ShopDetailActivity.class,false);
            } else {//未开启
                LogUtil.i("QQ", shop.qq);
                LogUtil.i("Phone", shop.phone);
                String qq = shop.qq;
                String phone = shop.phone;
                Tips("此店铺暂停营业");
            }
        }

    }

    private void loadShops() {
        // Requests page currentPage with a fixed second argument of 3. The response is parsed as
        // an array whose first object carries a "list" string, which is then parsed into Shop
        // objects.
        mMedicinal.api.shops(currentPage, 3, new API.ResponseListener() {
            @Override
            public void onResponse(int error, String msg, String data) {
                if (error == 1) {
                    // Setting the flag before parsing lets the next onLoadMore request again.
                    mAdapter.setLoad(true);
                    List<Shop> loadShops = JSON.parseArray(JSON.parseArray(data).getJSONObject(0).getString("list"), Shop.class);
                    if (loadShops != null && loadShops.size() > 0) {
                        shops.addAll(loadShops);
                        mAdapter.notifyDataSetChanged();
                        currentPage++;
                    } else if (loadShops == null || loadShops.size() == 0) {
                        mAdapter.loadEnable();
                        Tips("无更多数据");
                    }
                } else {
                    Tips(msg);
                    mAdapter.loadEnable();
                }
                setContentShown(true);
            }
            @Override
            public void onErrorResponse(String err) {
                Tips(err);
                setContentShown(true);
                mAdapter.loadEnable();
            }
        });

    }

    /**
     * 进行数据搜索
     */
    private void searchShops() {
        mMedicinal.api.searchShops(key, currentPage, new API.ResponseListener() {
            @Override
            public void onResponse(int error, String msg, String data) {
                if (error == 1) {
                    mAdapter.setLoad(true);
                    List<Shop> loadShops = JSON.parseArray(JSON.parseArray(data).getJSONObject(0).getString("list"), Shop.class);
                    if (loadShops != null && loadShops.size() > 0) {
                        shops.addAll(loadShops);
                        // The inserted range starts at the old size. For example, 10 existing
                        // shops plus a page of 5 give 15, so 5 items are inserted from position
                        // 10.
                        mAdapter.notifyItemRangeInserted(shops.size() - loadShops.size(), loadShops.size());
                        currentPage++;
                        // A total of fewer than 3 shops after a page also calls loadEnable.
                        if (shops.size() < 3) {
                            mAdapter.loadEnable();
                        }
                    } else if (loadShops == null || loadShops.size() == 0) {
                        mAdapter.loadEnable();
                        Tips("无更多数据");
                    }
                } else {
                    // A non-1 error code shows the "no more data" tip instead of the server
                    // message.
                    Tips("无更多数据");
                    mAdapter.loadEnable();
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String err) {
                Tips(err);
                setContentShown(true);
            }
        });


    }

    @Override
    public void onLoadMore() {
        if (mAdapter.isLoad() && !isSearch) {//不是搜索也不是在加载
            mAdapter.setLoad(false);
            loadShops();
        } else if (mAdapter.isLoad()) {
            mAdapter.setLoad(false);
            searchShops();
        }
    }
}
