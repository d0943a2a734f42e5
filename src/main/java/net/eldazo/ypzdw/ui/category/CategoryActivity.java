/*
 * Shows a two-pane category browser: the left list holds the top-level categories fetched from the
 * API, and the right list shows the children of whichever one is selected. Both lists are owned by
 * this activity and shared with their adapters, so every update clears and refills them in place
 * and then notifies the adapter. A tap on a child opens CategoryDetailActivity in browse mode with
 * that child's code and name.
 */
package net.eldazo.ypzdw.ui.category;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.category.CategoryLeftAdapter;
import net.eldazo.ypzdw.adapter.category.CategoryRightAdapter;
import net.eldazo.ypzdw.temp.Category;
import net.eldazo.ypzdw.temp.CategoryList;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.ui.BaseActivity;

public class CategoryActivity extends BaseActivity {
	
	/**
	 * Backs leftAdapter by reference; replacing the list object instead of refilling it would
	 * leave the adapter showing stale rows.
	 */
	private ArrayList<CategoryList> categoryLists;
	/**
	 * Children of the selected left row; backs rightAdapter the same way.
	 */
	private ArrayList<Category> categories;
	private CategoryLeftAdapter leftAdapter;
	private CategoryRightAdapter rightAdapter;

	@IOC(id=R.id.ctg_left)
	private ListView leftCategory;
	@IOC(id=R.id.ctg_right)
	private ListView rightCategory;
	
	@IOC(id=R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id=R.id.title_text)
	private TextView mTitleText;
	@IOC(id=R.id.other_text)
	private TextView mOtherText;

	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_category;
	}
	
	@Override
	protected void trySetupData() {
			mTitleText.setText(R.string.product_category);
			mTitleBack.setOnClickListener(this);
			mOtherText.setOnClickListener(this);
			
			this.categoryLists = new ArrayList<CategoryList>();
			this.categories = new ArrayList<Category>();
			this.leftAdapter = new CategoryLeftAdapter(this, categoryLists);
			this.leftCategory.setAdapter(leftAdapter);
			this.rightAdapter = new CategoryRightAdapter(this, categories);
			this.rightCategory.setAdapter(rightAdapter);
			// A result of 1 means success, and data is then a JSON array of CategoryList; any
			// other result only shows msg.
			this.mMedicinal.api.getCategory(new API.ResponseListener() {
				
				@Override
				public void onResponse(int result, String msg, String data) {
					if(result == 1) {
						categoryLists.clear();
						categoryLists.addAll(JSON.parseArray(data, CategoryList.class));
						// Selection is reset to row 0 and its children are shown; when the array
						// is empty the right pane is left as it was.
						leftAdapter.setSelection(0);
						leftAdapter.notifyDataSetChanged();
						if(!categoryLists.isEmpty()) {
							refreshRightData(categoryLists.get(0));
						}
					}else {
						Tips(msg);
					}
				}
				
				@Override
				public void onErrorResponse(String error) {
					Tips(error);
				}
			});
			
			
			leftCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// position indexes categoryLists directly because the left adapter renders
					// that list in the same order.
					refreshRightData(categoryLists.get(position));
					leftAdapter.setSelection(position);
					leftCategory.smoothScrollToPosition(position);
					leftAdapter.notifyDataSetChanged();
				}
			});
			
			rightCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent();
					intent.putExtra("isSearch", false);
					// The detail screen reads this extra with getIntExtra and a -1 default.
					intent.putExtra("categoryId", categories.get(position).getCatecode());
					intent.putExtra("categoryName", categories.get(position).getCatename());
					ToActivity(intent, CategoryDetailActivity.class, false);
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		}
	}
	
	/**
	 * Replaces the right pane with the given category's children; the null check only matters if
	 * called before trySetupData has created the list.
	 */
	public void refreshRightData(CategoryList category){
		if(categories != null) {
			categories.clear();
			categories.addAll(category.getChildren());
			rightAdapter.notifyDataSetChanged();
		}
	}

}
