/*
 * Lists one shop's products in a paged grid and reloads it when the hosting activity changes the
 * sort. The sort lives in the public os, op and oa fields, and at most one of them is nonzero.
 * After each successful answer, currentPage names the next page to request. The footer pulls the
 * next page with the current sort, while a sort change resets to page 1 and hides the content
 * until the answer arrives.
 */
package net.eldazo.ypzdw.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.shop.ShopProductAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.GridView;
import net.eldazo.ypzdw.tool.widget.ViewLoad;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

/**
 * 类功能:商家所有商品
 */
public class ShopProductFragment extends BaseFragment<ShopProductActivity> implements ViewLoad.OnFooterRefreshListener, AdapterView.OnItemClickListener {

    @IOC(id = R.id.gridview)
    private GridView mGridView;
    @IOC(id = R.id.gird_load)
    private ViewLoad mViewLoad;

    private ArrayList<Product> products;
    private ShopProductAdapter mAdapter;
    private Shop shop;
    private int currentPage = 1;


    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_gird_load;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        shop = (Shop) getArguments().getSerializable("shop");

        // 191 dp is the activity's 151 dp header plus a 40 dp bar. The activity later switches it
        // between this value and 40 dp as the header hides.
        mGridView.setContentTopClearance(UIUtil.dipToPx(mActivity, 191));

        // Lets the activity hide or show its header as this grid scrolls.
        mActivity.setHide(mGridView);

        products = new ArrayList<>();

        mViewLoad.setEnabled(true);
        mViewLoad.setEnablePullTorefresh(false);
        mViewLoad.setOnFooterRefreshListener(this);

        mAdapter = new ShopProductAdapter(mActivity, products);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // First page with sort 1, 0, 0, matching the field defaults so the footer keeps the same
        // sort.
        load(1, 0, 0);
    }

    @Override
    public void onFooterRefresh(ViewLoad view) {
        // currentPage already points past the last page loaded, so this asks for the next page in
        // the active sort.
        load(os, op, oa);
    }

    /**
     * Requests currentPage for this shop. The data is a JSON array whose first object holds the
     * product list as a "list" string. An answer for a page or an order that is no longer the
     * current one, such as a next page that comes after the sort has changed, is dropped.
     */
    private void load(final int os, final int op, final int oa) {
        LogUtil.i("Page", currentPage);
        // Snapshot of the page being requested, compared against currentPage when the answer
        // arrives.
        final int page = currentPage;
        mMedicinal.api.shopProductList(shop.uid, currentPage, os, op, oa, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (page != currentPage || os != ShopProductFragment.this.os || op != ShopProductFragment.this.op || oa != ShopProductFragment.this.oa)
                    return;
                synchronized (this) {
                    if (result == 1) {
                        JSONArray array = JSON.parseArray(data);
                        JSONObject object = array.getJSONObject(0);
                        List<Product> products = JSON.parseArray(object.getString("list"), Product.class);
                        // Page 1 replaces the list, so a sort change shows only the new order, and
                        // loading more is enabled again.
                        if (currentPage == 1) {
                            ShopProductFragment.this.products.clear();
                            ShopProductFragment.this.products.addAll(products);
                            mViewLoad.setEnablePullLoadMoreDataStatus(true);
                        } else if (currentPage != 1 && products.size() != 0) {
                            ShopProductFragment.this.products.addAll(products);
                            mViewLoad.onFooterRefreshComplete();
                        } else if (currentPage != 1 && products.size() == 0) {
                            mViewLoad.onFooterRefreshComplete();
                            mViewLoad.setEnablePullLoadMoreDataStatus(false);
                            currentPage--;
                            Tips("无更多数据");
                        }
                        currentPage++;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Tips(msg);
                    }
                }
                // Runs after any answer that passed the check. A dropped answer leaves this to the
                // newer request.
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    public int os = 1, op = 0, oa = 0;

    /**
     * Each loadX method resets to page 1, keeps only its own sort nonzero and hides the content
     * until load answers.
     */
    public void loadOS(int os) {
        currentPage = 1;
        change(os, 0, 0);
        setContentShown(false);
        load(os, 0, 0);
    }

    public void loadOP(int op) {
        currentPage = 1;
        change(0, op, 0);
        setContentShown(false);
        load(0, op, 0);
    }

    public void loadOA(int oa) {
        currentPage = 1;
        change(0, 0, oa);
        setContentShown(false);
        load(0, 0, oa);
    }

    private void change(int os, int op, int oa) {
        this.os = os;
        this.op = op;
        this.oa = oa;
        LogUtil.i("条件改变后 os -- op -- oa", os + " -- " + op + " -- " + oa);
    }


    public void setContentTop(int top) {
        mGridView.setContentTopClearance(top);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes products directly, since the adapter is built on this same list.
        Product product = products.get(i);
        Intent intent = new Intent();
        intent.putExtra("shop", shop);
        intent.putExtra("goodsid", product.gid);
        ToActivity(intent,GoodsBusDetailActivity.class,false);
    }
}
