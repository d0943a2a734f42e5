/*
 * Hosts a CategoryDetailFragment for the product list, with a right-hand drawer where the user
 * picks at most one value per attribute group. Attributes are fetched when the drawer opens and
 * the fragment's category differs from the one last requested. Selections live in two places that
 * must stay in step: the isSelect flags inside categoryAttrs and the selects map of group position
 * to child position. On commit, the selections are encoded as comma-joined "groupId|attrId" pairs
 * and handed to the fragment. In search mode the drawer is locked closed.
 */
package net.eldazo.ypzdw.ui.category;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.category.CategoryAttrAdapter;
import net.eldazo.ypzdw.temp.CategoryAttr;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.widget.ProgressWheel;
import net.eldazo.ypzdw.ui.BaseActivity;

public class CategoryDetailActivity extends BaseActivity implements CategoryDetailFragment.DrawerModeListener {
	@IOC(id=R.id.drawer_layout)
	public DrawerLayout mDrawerLayout;
	@IOC(id = R.id.right_drawer)
	private FrameLayout rightLayout;
	
	@IOC(id = R.id.attr_expand_lv)
	private ExpandableListView mExpandableListView;
	@IOC(id = R.id.commit_attr_btu)
	private Button commitAttr;
	@IOC(id = R.id.clear_attr_tv)
	private TextView clearAttr;
	@IOC(id = R.id.attr_load_progress)
	private ProgressWheel mProgress;
	@IOC(id = R.id.empty_tips)
	private TextView mEmptyTips;
	
	private CategoryDetailFragment contentFragment;
	public CategoryAttrAdapter mAdapter;
	/**
	 * Group position to selected child position, at most one entry per group; positions index
	 * categoryAttrs, so they are invalid once that list is refilled.
	 */
	public  HashMap<Integer, Integer> selects;
	public ArrayList<CategoryAttr> categoryAttrs;
	
	/**
	 * Category id whose attributes were last requested; 0 forces the next drawer opening to fetch
	 * again.
	 */
	private int currentId;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_category_detail;
	}

	@Override
	protected void trySetupData() {
		Bundle bundle = new Bundle();
		// -1 when the caller supplied no id.
		bundle.putInt("categoryId", getIntent().getIntExtra("categoryId", -1));
		bundle.putString("categoryName", getIntent().getStringExtra("categoryName"));
		boolean isSearch = getIntent().getBooleanExtra("isSearch", false);
		bundle.putString("keyword", getIntent().getStringExtra("keyword"));
		bundle.putBoolean("isSearch", isSearch);
		if(isSearch) {  //如果是搜索，锁住右边侧边栏
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		contentFragment = CategoryDetailFragment.instantiation(bundle);
		FragmentManager fmm = getSupportFragmentManager();
		// Fragment must exist before the drawer listener runs, since every callback reads
		// contentFragment.getCategoryId().
		fmm.beginTransaction().replace(R.id.content_frame, contentFragment).commit();
		this.selects = new HashMap<Integer, Integer>();
		this.categoryAttrs = new ArrayList<CategoryAttr>();
		mAdapter = new CategoryAttrAdapter(this, categoryAttrs);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int state) {}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Runs on every slide step; while the category differs, the old attributes are
				// cleared and the progress wheel shown before onDrawerOpened starts the fetch.
				if(currentId != contentFragment.getCategoryId()) {
					categoryAttrs.clear();
					mAdapter.notifyDataSetChanged();
					mProgress.setVisibility(View.VISIBLE);
				}
			}
			
			// Fetches only when the category has changed. currentId is set as soon as the request
			// is sent, and reset to 0 if it fails so that the next opening fetches again.
			// Selections are dropped because their positions point into the old list.
			@Override
			public void onDrawerOpened(View drawerView) {
				if(currentId != contentFragment.getCategoryId()) {
					getCategoryAttr();
					currentId = contentFragment.getCategoryId();
					selects.clear();
				}
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Toggle within one group. Example: group 2 has child 1 selected and child 3 is
				// tapped; child 3 is flagged, selects.get(2)=1 unflags child 1, attrName becomes
				// child 3's attrname and selects maps 2 to 3. Tapping child 3 again unflags it,
				// blanks attrName and removes key 2.
				CategoryAttr.Attr value = categoryAttrs.get(groupPosition).value.get(childPosition);
				if(!value.isSelect) {
					value.isSelect = true;
					if(selects.containsKey(groupPosition)) {
						categoryAttrs.get(groupPosition).value.get(selects.get(groupPosition)).isSelect = false;
					}
					categoryAttrs.get(groupPosition).attrName = value.attrname;
					selects.put(groupPosition, childPosition);
				}else{
					value.isSelect = false;
					categoryAttrs.get(groupPosition).attrName = "";
					selects.remove(groupPosition);
				}
				LogUtil.i("select", getSelectAttr());
				mExpandableListView.collapseGroup(groupPosition);
				mAdapter.notifyDataSetChanged();
				
				// Returns false, so the click is reported as not consumed.
				return false;
			}
		});
		commitAttr.setOnClickListener(this);
		clearAttr.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_attr_btu: //提交筛选属性条件
			// Drawer closes first, then the encoded selections go to the fragment, which applies
			// them as its filter.
			mDrawerLayout.closeDrawer(findViewById(R.id.right_drawer));
			contentFragment.setAttr(getSelectAttr());
			break;
		case R.id.clear_attr_tv: //清除属性条件
			clearSelectAttr();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	public void setDrawerMode(boolean isOpen) {
		// Opens from the END edge only when the fragment's popup is not showing; otherwise it
		// closes.
		if(isOpen && !contentFragment.isPopWindowShow())
			mDrawerLayout.openDrawer(Gravity.END);
		else 
			mDrawerLayout.closeDrawer(findViewById(R.id.right_drawer));
	}

	private void getCategoryAttr() {
		this.mMedicinal.api.getCategoryAttr(contentFragment.getCategoryId(), new API.ResponseListener() {
			
			@Override
			public void onResponse(int result, String msg, String data) {
				if(result == 1) {
					LogUtil.i("category attr", data);
					mProgress.setVisibility(View.INVISIBLE);
					categoryAttrs.clear();
					// Replaces the whole list, so onDrawerOpened has already cleared selects to
					// keep its positions from pointing into the new list.
					categoryAttrs.addAll(JSON.parseArray(data, CategoryAttr.class));
					mAdapter.notifyDataSetChanged();
					// Collapses every group so expansion state kept by position does not carry
					// over from the previous category.
					for (int i = 0; i < categoryAttrs.size(); i++) {
						mExpandableListView.collapseGroup(i);
					}
					if(categoryAttrs == null || categoryAttrs.size() == 0) {
						mEmptyTips.setVisibility(View.VISIBLE);
					}else{
						mEmptyTips.setVisibility(View.GONE);
					}
				}else {
					Tips(msg);
					mProgress.setVisibility(View.INVISIBLE);
					// Reset so the next opening retries the fetch.
					currentId = 0;
				}
			}
			
			@Override
			public void onErrorResponse(String error) {
				Tips(error);
				mProgress.setVisibility(View.INVISIBLE);
				currentId = 0;
			}
		});
	}
	
	/**
	 * Example: selects {0→2, 1→0}, group 0 id 5 whose child 2 has attrid 9, group 1 id 7 whose
	 * child 0 has attrid 3, gives "5|9,7|3". Order follows HashMap iteration, not click order; an
	 * empty map gives "".
	 */
	private String getSelectAttr() {
		StringBuilder builder = new StringBuilder();
		Iterator<Map.Entry<Integer, Integer>> entries = selects.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Integer, Integer> entry = entries.next();
			builder.append(categoryAttrs.get(entry.getKey()).id).append("|").append(categoryAttrs.get(entry.getKey()).value.get(entry.getValue()).attrid);
			if(entries.hasNext())
				builder.append(",");
		}
		return builder.toString();
	}
	
	/**
	 * Undoes each flag and attrName before emptying the map; the caller must notify the adapter
	 * afterwards.
	 */
	public void clearSelectAttr() {
		Iterator<Map.Entry<Integer, Integer>> entries = selects.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Integer, Integer> entry = entries.next();
			categoryAttrs.get(entry.getKey()).attrName = "";
			categoryAttrs.get(entry.getKey()).value.get(entry.getValue()).isSelect = false;
		}
		selects.clear();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the drawer, then the fragment's popup, and only then leaves the
		// activity.
		if(mDrawerLayout.isDrawerOpen(findViewById(R.id.right_drawer))) {
			mDrawerLayout.closeDrawer(findViewById(R.id.right_drawer));
		}else if(contentFragment.isPopWindowShow()){
			contentFragment.dismissPopWindow();
		}else {
			super.onBackPressed();
		}
	}
	
}
