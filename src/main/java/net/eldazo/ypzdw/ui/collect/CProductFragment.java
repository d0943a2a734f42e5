/*
 * Shows the user's collected products in a two-column grid, fetched page by page from the server,
 * and lets the user tick and delete them. trySetup wires the ViewLoad footer (pull-up only), the
 * grid and the adapter, then requests page 1. Each footer pull calls loadProduct again for
 * currentPage. CollectActivity switches edit mode through isEdit, which flags every Product so the
 * adapter can show check marks, stops load-more while editing and shows the delete button. Item
 * taps either toggle a product's check mark in edit mode or open its detail screen.
 */
package net.eldazo.ypzdw.ui.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.collect.CProductAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.tool.widget.ViewLoad;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

/**
 * 商品收藏
 */
public class CProductFragment extends BaseFragment<CollectActivity> implements View.OnClickListener, ViewLoad.OnFooterRefreshListener, RecyclerView.ItemClickListener {
    private CProductAdapter mAdapter;
    /**
     * Page number sent on the next request; it starts at 1.
     */
    private int currentPage = 1;
    private boolean isEdit = false;/**是否在编辑状态中*/
    /** Set once the last page has come, so leaving edit mode does not turn loading more back on. */
    private boolean allLoaded;
    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;
    @IOC(id = R.id.view_load)
    private ViewLoad mViewLoad;

    /**
     * The same list object is handed to the adapter, so changing it and calling
     * notifyDataSetChanged is how the grid refreshes; the layout manager also reads its size to
     * size the grid.
     */
    private ArrayList<Product> collectProducts;/**Product列表*/
    @IOC(id = R.id.delete_collect)
    private ImageView mDeleteCollect;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_cproduct;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mViewLoad.setEnabled(true);
        mViewLoad.setEnablePullTorefresh(false);
        mViewLoad.setOnFooterRefreshListener(this);

        collectProducts = new ArrayList<Product>();
        // The grid's measured height is set to cover every row at once rather than the default
        // measure; an empty list falls back to the default because getViewForPosition(0) needs at
        // least one item.
        mLayoutRecycler.setLayoutManager(new GridLayoutManager(mActivity,2){
            @Override
            public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler,
                                  android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {
                if (collectProducts.size()==0){
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }else{
                    // Only the first item is measured, and every row is taken to be the same
                    // height as it.
                    View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        measureChild(view, 0, 0);
                        int measureWidth = View.MeasureSpec.getSize(widthSpec);
                        UIUtil.measureView(view);
                        int measuredHeight = view.getMeasuredHeight();
                        // Rows are the item count divided by two, rounded up: 5 products give
                        // 5/2+1 = 3 rows, so the height is 3 times the item height; 4 products
                        // give 2 rows.
                        int rowCount = collectProducts.size()%2==0?collectProducts.size()/2:collectProducts.size()/2+1;
                        setMeasuredDimension(measureWidth, measuredHeight * rowCount);
                    }
                }
            }
        });
        mAdapter = new CProductAdapter(mActivity, R.layout.layout_cproduct_item, collectProducts);
        mAdapter.setItemClickListener(this);
        mLayoutRecycler.setAdapter(mAdapter);

        mDeleteCollect.setOnClickListener(this);
        // The request is asynchronous; the list fills in later from the response callback.
        loadProduct();
        setContentShown(true);
    }

    /**
     * Requests currentPage; on success the data is a JSON array whose first object carries "total"
     * and a "list" of products.
     */
    private void loadProduct() {
        mMedicinal.api.collectProducts(currentPage, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    JSONObject jsonObject = JSON.parseArray(data).getJSONObject(0);
                    int total = jsonObject.getIntValue("total");
                    // A total of 0 swaps in the empty view, and nothing is appended.
                    if (total == 0) {
                        setContentEmpty(true);
                        setEmptyTextAndImage("暂无收藏商品", R.mipmap.ic_collect_none);
                    } else {
                        List<Product> loadProucts = JSON.parseArray(jsonObject.getString("list"), Product.class);
                        if (loadProucts.size() > 0) {
                            collectProducts.addAll(loadProucts);
                            mAdapter.notifyDataSetChanged();
                            mViewLoad.onFooterRefreshComplete();
                            // currentPage advances only after a non-empty page is appended, so a
                            // failed or empty response leaves the next pull asking for the same
                            // page.
                            currentPage++;

                            // This check runs on every non-empty page; when total is at most 4,
                            // paging is closed and allLoaded is set, so isEdit(false) will not
                            // turn load-more back on.
                            if(total<=4){
                                allLoaded = true;
                                mViewLoad.onFooterRefreshComplete(-1);
                                mViewLoad.setEnablePullLoadMoreDataStatus(false);
                            }
                        } else {
                            allLoaded = true;
                            mViewLoad.onFooterRefreshComplete(-1);
                            mViewLoad.setEnablePullLoadMoreDataStatus(false);
                            Tips("无更多数据");
                        }
                    }
                } else {
                    Tips(msg);
                }
                // Both the success and the failure branch reveal the content, so the loading state
                // ends either way.
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    /**
     * Factory for the host activity; a null bundle leaves the arguments unset.
     */
    public static CProductFragment instantiation(Bundle bundle) {
        CProductFragment fragment = new CProductFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    /**
     * 取消收藏
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_collect:
                // Gathers the checked products; the list is final so the callback removes exactly
                // these objects.
                final ArrayList<Product> delProduct = new ArrayList<Product>();
                for (Product product: collectProducts){
                    if(product.isCheck){
                        delProduct.add(product);
                    }
                }
                if(delProduct.size()==0){
                    Tips("请勾选删除商品");
                }else{
                    // Edit mode is left and the title button reset before the request is sent;
                    // isEdit(false) clears every isCheck, but delProduct already holds the chosen
                    // products.
                    mActivity.setEnEdit();
                    isEdit(false);
                    int[] goodsids = new int[delProduct.size()];
                    int index = 0;
                    for(Product product: delProduct){
                        // Products are identified to the server by goodsid.
                        goodsids[index++] = product.goodsid;
                    }

                    mMedicinal.api.delCollectProducts(goodsids, new API.ResponseListener() {
                        @Override
                        public void onResponse(int result, String msg, String data) {
                            if(result==1){
                                // The local list changes only when result is 1; on failure the
                                // products stay and the message is shown.
                                collectProducts.removeAll(delProduct);
                                mAdapter.notifyDataSetChanged();
                                // When the last product is removed, the empty view replaces the
                                // grid.
                                if (collectProducts.size() == 0) {
                                    setContentEmpty(true);
                                    setEmptyTextAndImage("暂无收藏商品", R.mipmap.ic_collect_none);
                                    setContentShown(true);
                                }
                            }else{
                                Tips(msg);
                            }
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            Tips(error);
                        }
                    });
                }
                break;
        }
    }


    @Override
    public void onFooterRefresh(ViewLoad view) {
        loadProduct();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves edit mode when the fragment pauses, but only when the list has items; the null
        // check covers a pause before trySetup has created the list.
        if(collectProducts!=null&&collectProducts.size()>0){
            isEdit(false);
            mActivity.setEnEdit();
        }
    }

    /**
     * 是否在编辑状态
     * @param edit
     */
    public void isEdit(boolean edit){
        // Every check mark is cleared on either switch, so a selection never carries into the next
        // edit session.
        isEdit = edit;
        for(Product product : collectProducts){
           product.isEdit = edit;
           product.isCheck = false;
        }
        if(edit){
            mDeleteCollect.setVisibility(View.VISIBLE);
            mViewLoad.setEnablePullLoadMoreDataStatus(false);
        }else{
            mDeleteCollect.setVisibility(View.GONE);
            // Leaving edit mode turns load-more back on unless the last page has already come.
            mViewLoad.setEnablePullLoadMoreDataStatus(!allLoaded);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRecyclerItemClick(View view, int position) {
        // Negative positions are ignored.
        if(position>=0){
            Product product = collectProducts.get(position);
            if(isEdit){
                // In edit mode a tap only toggles the check mark used by the delete button.
                product.isCheck = !product.isCheck;
                mAdapter.notifyDataSetChanged();
            }else{
                Intent intent = new Intent(mActivity, GoodsBusDetailActivity.class);
                // The detail screen receives the seller id under "uid" and the product's goodsid.
                intent.putExtra("uid", product.salerid);
                intent.putExtra("goodsid", product.goodsid);
                startActivity(intent);
            }
        }
    }

}
