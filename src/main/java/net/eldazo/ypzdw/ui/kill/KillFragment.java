/*
 * Lists the products of one flash-sale activity in a two-column grid with paged loading. trySetup
 * reads the activity id from the arguments, builds the grid and adapter over the shared
 * killProducts list, and requests page 1. Each footer pull calls loadKillData again for
 * currentPage. Every non-empty page is appended to killProducts and the adapter notified, and a
 * short or empty page turns load-more off. Tapping an item opens GoodsBusDetailActivity with that
 * product's uid and goodsid.
 */
package net.eldazo.ypzdw.ui.kill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.kill.KillAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.tool.widget.ViewLoad;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

public class KillFragment extends BaseFragment<KillActivity> implements ViewLoad.OnFooterRefreshListener, RecyclerView.ItemClickListener{
	
	/**
	 * Shared by the adapter and the layout manager's measuring; pages are appended to it and it is
	 * never cleared.
	 */
	private ArrayList<Product> killProducts;
	
	@IOC(id=R.id.layout_recycler)
	private RecyclerView mLayoutRecycler;
	@IOC(id=R.id.view_load)
	private ViewLoad mViewLoad;
	
	private KillAdapter mAdapter;
	/**
	 * Next page to request; starts at 1 and advances only after a non-empty page arrives.
	 */
	private int currentPage=1;
	
	private int activityId=0;
	
	public static KillFragment instantiation(Bundle bundle) {
		KillFragment killFragment = new KillFragment();
		if (bundle != null) {
			killFragment.setArguments(bundle);
		}
		return killFragment;
	}
	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_kill;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {		
		setContentShown(true);
		// instantiation sets arguments only when given a bundle; KillActivity always passes one
		// holding "id".
		activityId=getArguments().getInt("id");
		mViewLoad.setEnabled(true);
		// Only footer load-more is used; pull-down refresh stays off.
		mViewLoad.setEnablePullTorefresh(false);
		mViewLoad.setOnFooterRefreshListener(this);
		killProducts=new ArrayList<Product>();
		mLayoutRecycler.setLayoutManager(new GridLayoutManager(mActivity, 2){
			//按全部条目的高度测量（每行两个）
			@Override
		    public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler, android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {
		        // With no products the default measurement applies; otherwise the grid takes the
		        // full width and the height of every row, so all items are laid out at once.
		        if (killProducts.size()==0) {
		            super.onMeasure(recycler, state, widthSpec, heightSpec);
		        } else {
		            View view = recycler.getViewForPosition(0);
		            if (view != null) {
		                measureChild(view, 0, 0);
		                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
		                UIUtil.measureView(view);
		                int measuredHeight=view.getMeasuredHeight();
		                // Rows are the item count halved and rounded up: 5 products give 2 + 1 = 3
		                // rows, so the height is 3 times the first item's measured height.
		                setMeasuredDimension(measuredWidth, measuredHeight * (killProducts.size() % 2 == 0 ? killProducts.size() / 2 : killProducts.size() / 2 + 1));
		            }
		        }
		    }
		});
		
		mAdapter=new KillAdapter(mActivity, R.layout.layout_kill_item, killProducts);
		mLayoutRecycler.setAdapter(mAdapter);
		mAdapter.setItemClickListener(this);
		loadKillData();
	}
	private void loadKillData(){
		mMedicinal.api.killActivity(activityId,currentPage,new API.ResponseListener() {
			
			@Override
			public void onResponse(int result, String msg, String data) {			
				if(result==1){
					JSONArray jsonArray=JSON.parseArray(data);
					// The data is a JSON array whose first object holds the product list as a
					// string under "list", hence the second parse.
					String str=jsonArray.getJSONObject(0).getString("list");
					List<Product> products=JSON.parseArray(str, Product.class);
					if(products.size()!=0){
						killProducts.addAll(products);
						mAdapter.notifyDataSetChanged();
						mViewLoad.onFooterRefreshComplete();
						currentPage++;
						// A page of four or fewer items is treated as the last one: 10 items keep
						// load-more on, 3 items turn it off.
						if(products.size()<=4){
							mViewLoad.onFooterRefreshComplete(-1);
							mViewLoad.setEnablePullLoadMoreDataStatus(false);
						}						
					}else{
						mViewLoad.onFooterRefreshComplete(-1);
						mViewLoad.setEnablePullLoadMoreDataStatus(false);
						Tips("无更多数据");
					}
				}else{
					Tips("无更多数据");
					mViewLoad.onFooterRefreshComplete(-1);
					mViewLoad.setEnablePullLoadMoreDataStatus(false);
				}
				setContentShown(true);
			}
			
			@Override
			public void onErrorResponse(String error) {
			  	Tips(error);
			  	// An error only ends the footer spinner, leaving load-more on and currentPage
			  	// unchanged, so the next pull retries the same page.
			  	mViewLoad.onFooterRefreshComplete();
			  	setContentShown(true);
			}
		});
	}
	@Override
	public void onFooterRefresh(ViewLoad view) {
		loadKillData();		
	}
	@Override
	public void onRecyclerItemClick(View v, int position) {
		// position indexes killProducts directly, which works because the adapter was built over
		// the same list.
		Product product=killProducts.get(position);
		Intent intent=new Intent();
		intent.putExtra("uid", product.uid);
		intent.putExtra("goodsid", product.goodsid);
		ToActivity(intent, GoodsBusDetailActivity.class, false);
	}
}
