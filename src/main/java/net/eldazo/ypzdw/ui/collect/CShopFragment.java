/*
 * Lists the user's collected shops in a vertical list, loaded page by page, with the same
 * tick-and-delete edit mode as the product list. Paging comes from the RecyclerView's load-more
 * callback and is gated by the adapter's load flag: onLoadMore fetches only when isLoad() is true
 * and then clears it, and a successful response sets it again. CollectActivity switches edit mode
 * through isEdit, which marks every Shop and turns loading off while editing. Deletion sends each
 * checked shop's collectid and drops those shops from the list on success.
 */
package net.eldazo.ypzdw.ui.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.collect.CShopAdapter;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.widget.HideBarListener;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

/**
 * 店铺收藏
 */
public class CShopFragment extends BaseFragment<CollectActivity> implements RecyclerView.LoadMoreListener, View.OnClickListener, RecyclerView.ItemClickListener {
    private CShopAdapter mAdapter;
    /**
     * Page number sent on the next request; it starts at 1.
     */
    private int currentPage = 1;
    private boolean isEdit = false;/**是否在编辑状态中*/
    /**
     * Shared with the adapter, so changes here plus notifyDataSetChanged refresh the list.
     */
    private ArrayList<Shop> shops;/**Shop列表*/

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;
    @IOC(id = R.id.delete_collect)
    private ImageView mDeleteCollect;


    public static CShopFragment instantiation(Bundle bundle) {
        CShopFragment fragment = new CShopFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_cshop;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        shops = new ArrayList<Shop>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CShopAdapter(mActivity, R.layout.fragment_cshop_item, shops);
        mLayoutRecycler.setAdapter(mAdapter);
        mLayoutRecycler.addOnScrollListener(new HideBarListener(this));
        mDeleteCollect.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
        loadShops();
    }

    @Override
    public void onLoadMore() {
        // The load flag stops a second request from starting while one is outstanding; it is
        // cleared right after the request is sent.
        if(mAdapter.isLoad()) {
            loadShops();
            mAdapter.setLoad(false);
        }
    }

    /**
     * Unlike the product list, the response data here is a plain JSON array of shops.
     */
    private void loadShops() {
        mMedicinal.api.collectShops(currentPage, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    mAdapter.setLoad(true);
                    List<Shop> loadShops = JSON.parseArray(data, Shop.class);
                    int size = loadShops.size();
                    // An empty first page shows the empty view and returns before anything is
                    // appended.
                    if(currentPage==1&&size==0){
                        setContentEmpty(true);
                        setEmptyTextAndImage("暂无收藏店铺", R.mipmap.ic_collect_none);
                        setContentShown(true);
                        return;
                    }
                    shops.addAll(loadShops);
                    mAdapter.notifyDataSetChanged();
                    // A first page of 6 or fewer shops is taken as the whole list: paging is
                    // closed and currentPage stays at 1. For example, 4 shops on page 1 are shown
                    // and no further page is asked for.
                    if(currentPage==1&&size<=6){
                        mAdapter.loadEnable();
                    }else{
                        // A full first page or any later non-empty page advances currentPage and
                        // allows the next load; an empty later page closes paging with a tip.
                        if(size>0){
                            currentPage++;
                            mAdapter.setLoad(true);
                        }else if (loadShops.size() == 0) {
                            mAdapter.loadEnable();
                            Tips("无更多数据");
                        }
                    }
                } else {
                    Tips(msg);
                    // A server failure also closes paging, so scrolling does not retry it.
                    mAdapter.loadEnable();
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves edit mode on pause only when there are shops; the null check covers a pause
        // before trySetup has run.
        if(shops!=null&&shops.size()>0){
            isEdit(false);
            mActivity.setEnEdit();
        }
    }

    public void isEdit(boolean edit){
        isEdit = edit;
        // Every check mark is cleared on either switch, so a selection never survives an edit
        // session.
        for(Shop shop : shops){
            shop.isEdit = edit;
            shop.isCheck = false;
        }
        if(edit){
            mDeleteCollect.setVisibility(View.VISIBLE);
            mAdapter.setLoad(false);
        }else{
            mDeleteCollect.setVisibility(View.GONE);
            // After editing, loading is allowed again only when more than 7 shops are listed; with
            // 5 shops it stays off.
            if(shops.size()>7) {
                mAdapter.setLoad(true);
            }else{
                mAdapter.setLoad(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_collect:
                final ArrayList<Shop> delShops = new ArrayList<Shop>();
                for (Shop shop: shops){
                    if(shop.isCheck){
                        delShops.add(shop);
                    }
                }
                if(delShops.size()==0){
                    Tips("请勾选删除店铺");
                }else{
                    // Edit mode is left before the request is sent; delShops already holds the
                    // checked shops even though isEdit(false) clears their marks.
                    mActivity.setEnEdit();
                    isEdit(false);
                    int[] delShopIds = new int[delShops.size()];
                    int index = 0;
                    for(Shop delShop: delShops){
                        // Shops are deleted by their collectid, not their uid.
                        delShopIds[index++] = delShop.collectid;
                    }
                    mMedicinal.api.delCollectShop(delShopIds, new API.ResponseListener() {
                        @Override
                        public void onResponse(int result, String msg, String data) {
                            if(result==1){
                                // The local list changes only when result is 1; otherwise the
                                // shops stay and the message is shown.
                                shops.removeAll(delShops);
                                mAdapter.notifyDataSetChanged();
                                if (shops.size() == 0) {
                                    setContentEmpty(true);
                                    setEmptyTextAndImage("暂无收藏店铺", R.mipmap.ic_collect_none);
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
    public void onRecyclerItemClick(View view, int position) {
        if(position>=0) {
            Shop shop = shops.get(position);
            if (isEdit) {
                shop.isCheck = !shop.isCheck;
                mAdapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent();
                // The shop detail screen receives the shop's uid under "shopId".
                intent.putExtra("shopId", shop.uid);
                ToActivity(intent, ShopDetailActivity.class, false);
            }
        }
    }
}
