/*
 * Shows the products of one category, or the results of a keyword search, as a paged list
 * (RecyclerView) or as a grid, with both views backed by one shared products list. Pages come from
 * the API through loadData or searchData, and the page counter picks the next page and whether the
 * list is replaced or appended. A popup with a left list of top-level categories and a right list
 * of their children lets the user switch category, and the records map remembers which child is
 * marked in each group. The host activity must implement DrawerModeListener, and it can push a
 * filter string through setAttr.
 */
package net.eldazo.ypzdw.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.category.ProductGridAdapter;
import net.eldazo.ypzdw.adapter.category.ProductListAdapter;
import net.eldazo.ypzdw.adapter.category.SelectCategoryLeftAdapter;
import net.eldazo.ypzdw.adapter.category.SelectCategoryRightAdapter;
import net.eldazo.ypzdw.temp.Category;
import net.eldazo.ypzdw.temp.CategoryList;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.menu.MenuPopWindow;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.widget.DividerItemDecoration;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.tool.widget.ViewLoad;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.goods.GoodsDetailActivity;
import net.eldazo.ypzdw.ui.search.SearchActivity;

/**
 * The fragment handles its own clicks, the footer load-more callback, the popup menu's item clicks
 * and RecyclerView item clicks, all through the listener methods below.
 */
public class CategoryDetailFragment extends BaseFragment<CategoryDetailActivity> implements View.OnClickListener,
        ViewLoad.OnFooterRefreshListener, AdapterView.OnItemClickListener, RecyclerView.ItemClickListener {
    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.more_fuc)
    private ImageView moreMenu;
    @IOC(id = R.id.search)
    private TextView searchClick;
    @IOC(id = R.id.category_name)
    private TextView categoryName;
    @IOC(id = R.id.view_mode_icon)
    private ImageView modeIcon;
    @IOC(id = R.id.view_mode_name)
    private TextView modeName;
    @IOC(id = R.id.category_list_mode)
    private RecyclerView listModeView;
    @IOC(id = R.id.products_grid_mode)
    private GridView gridModeView;
    @IOC(id = R.id.products_pull_refresh_view)
    private ViewLoad mLoad;

    @IOC(id = R.id.category_select_area)
    private FrameLayout categoryClick;
    @IOC(id = R.id.change_view_mode)
    private FrameLayout changeModeClick;
    @IOC(id = R.id.category_filter_area)
    private FrameLayout filterClick;
    @IOC(id = R.id.select_area)
    private LinearLayout mLinearLayout;

    private View cancelPop;

    private SelectCategoryLeftAdapter leftAdapter;
    private SelectCategoryRightAdapter rightAdapter;
    private PopupWindow mPopupWindow;
    private ListView leftCategory;
    private ListView rightCategory;
    private boolean isReclick;
    /**
     * Left-list position of the group whose child was chosen last, so the next pick can clear that
     * child's selected flag.
     */
    private int preSelectPos = 0;
    /**
     * Left-list position whose children the right list currently shows; a right-list click
     * resolves its position against this group.
     */
    private int currentSelectPos = 0;

    /**
     * Maps a left-list group position to the index of the child chosen in it.
     */
    private HashMap<Integer, Integer> records;

    private PopupWindow mMenu;

    private DrawerModeListener drawerModeListener;

    private TranslateAnimation popWindowAnim;

    /**
     * Starts as the "categoryId" argument and is replaced by the catecode of any child picked in
     * the popup; every loadData call sends it.
     */
    private int categoryId;

    /**
     * Filter string sent with getProducts; set by setAttr and reset to null when a new category is
     * picked.
     */
    private String attr;
    private int attrid, attrvalid;

    private ProductListAdapter listAdapter;
    private int listFirstVisiblePosition;
    private ProductGridAdapter gridAdapter;
    private int gridFirstVisiblePosition;

    /**
     * One-based number of the next page to request. It is reset to 1 to replace the list, and it
     * advances only when a non-empty page arrives.
     */
    private int page = 1;

    /**
     * Starts at MODE_LIST because an int field defaults to 0, and is switched by the view-mode
     * buttons.
     */
    private int currentMode;
    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 1;

    /**
     * The most recently parsed page, before it is appended to products.
     */
    private List<Product> currentData;
    /**
     * Single list shared by listAdapter and gridAdapter, so switching views never needs a reload.
     */
    private ArrayList<Product> products;

    /**
     * Top-level categories for the popup's left list; stays empty in search mode because
     * getCategory is not called there.
     */
    private ArrayList<CategoryList> categoryLists;
    private boolean isSearch;

    private String searchKeyWord;


    /**
     * Arguments are set only when the bundle is non-null, but trySetup reads getArguments()
     * without a check, so callers must pass a bundle with "isSearch" and either "keyword" or
     * "categoryId" and "categoryName".
     */
    public static CategoryDetailFragment instantiation(Bundle data) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        if (data != null)
            fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException when the host does not implement DrawerModeListener;
        // the filter button relies on this reference.
        drawerModeListener = (DrawerModeListener) activity;
        super.onAttach(activity);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_category_detail;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);
        // Search mode hides the category/mode/filter bar, so the top-right icon becomes the
        // list/grid toggle instead of opening the menu.
        isSearch = getArguments().getBoolean("isSearch");
        if (isSearch) {
            mLinearLayout.setVisibility(View.GONE);
            searchKeyWord = getArguments().getString("keyword");
            moreMenu.setImageResource(R.mipmap.ic_right_list);
        }
        //加载事件
        mTitleBack.setOnClickListener(this);
        filterClick.setOnClickListener(this);
        categoryClick.setOnClickListener(this);
        changeModeClick.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        searchClick.setOnClickListener(this);
        //菜单
        MenuPopWindow menuPopWindow = new MenuPopWindow(mActivity, new int[]{R.mipmap.ic_menu_home, R.mipmap.ic_menu_category, R.mipmap.ic_menu_profile}, new int[]{R.string.menu_home, R.string.menu_category, R.string.menu_my});
        mMenu = menuPopWindow.getMenu();
        // Menu item clicks arrive in onItemClick below, where positions 0 to 2 follow the icon and
        // label order passed here.
        menuPopWindow.setMenuClick(this);
        //分类名称 id
        categoryId = getArguments().getInt("categoryId");
        categoryName.setText(getArguments().getString("categoryName"));
        if (isSearch) {
            searchClick.setHint(searchKeyWord);
        } else {
            searchClick.setHint(getArguments().getString("categoryName"));
        }
        // Persists for the fragment's life, so marks chosen in earlier groups are remembered
        // across popup openings.
        records = new HashMap<Integer, Integer>();

        //初始化列表
        products = new ArrayList<Product>();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listModeView.setLayoutManager(linearLayoutManager);
        listAdapter = new ProductListAdapter(getActivity(), R.layout.layout_product_list_item, true, products);
        listModeView.setAdapter(listAdapter);
        listModeView.addItemDecoration(new DividerItemDecoration(
                getActivity(), 1));
        listAdapter.setItemClickListener(this);
        listModeView.setOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleCount = linearLayoutManager.getChildCount();
                int totalCount = linearLayoutManager.getItemCount();
                listFirstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Requests the next page only while listAdapter.isLoad() is true. It is false while
                // a page is on its way, and the response handlers call loadEnable() once a page
                // comes back short or empty. For example, with first visible 15, 5 visible and 20
                // total, 15 + 5 >= 20 triggers a load.
                if (listAdapter.isLoad() && (listFirstVisiblePosition + visibleCount >= totalCount)) {
                    //加载更多
                    listAdapter.setLoad(false);
                    if (isSearch) {
                        searchData(MODE_LIST);
                    } else {
                        loadData(MODE_LIST);
                    }
                }
            }
        });
        //网格模式下记录首个可见位置
        gridModeView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                gridFirstVisiblePosition = firstVisibleItem;
            }
        });
        gridAdapter = new ProductGridAdapter(mActivity, products);
        gridModeView.setAdapter(gridAdapter);
        // Opens the product detail screen, keyed by the specbindid of the tapped product.
        gridModeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("specbindid", products.get(position).specbindid);
                ToActivity(intent, GoodsDetailActivity.class, false);
            }
        });

        // Pull-down refresh is off; only the footer load-more stays active, and it calls
        // onFooterRefresh.
        mLoad.setEnabled(true);
        mLoad.setEnablePullTorefresh(false);
        mLoad.setOnFooterRefreshListener(this);
        // The first load runs while currentMode is still MODE_LIST, so the handlers do not
        // schedule a footer close for it.
        if (isSearch) {
            searchData(currentMode);
        } else {
            loadData(currentMode);
        }

        // Must run before leftCategory.setAdapter, because initPopWindow is where leftCategory and
        // rightCategory are inflated.
        initPopWindow();
        categoryLists = new ArrayList<>();
        leftAdapter = new SelectCategoryLeftAdapter(mActivity, categoryLists);
        leftCategory.setAdapter(leftAdapter);
        if (!isSearch) {
            // On success the category list is replaced and group 0 is marked and its children are
            // shown. The code expects at least one category, since it calls get(0) right away.
            mMedicinal.api.getCategory(new API.ResponseListener() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    if (code == 1) {
                        categoryLists.clear();
                        categoryLists.addAll(JSON.parseArray(data, CategoryList.class));
                        leftAdapter.setSelection(0);
                        leftAdapter.notifyDataSetChanged();
                        refreshRightData(categoryLists.get(0));
                    } else {
                        Tips(msg);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    Tips(error);
                }
            });
        }

        // Rebuilds the right list for the tapped group and records it in currentSelectPos, so that
        // a later right-list click picks a child of this group.
        leftCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                refreshRightData(categoryLists.get(position));
                currentSelectPos = position;
                leftAdapter.setSelection(position);
                leftCategory.smoothScrollToPosition(position);
                leftAdapter.notifyDataSetChanged();
            }
        });

        // Moves the single selected flag across groups. For example, with records {0: 2} and
        // preSelectPos 0, picking child 1 of group 3 clears group 0's child 2, marks group 3's
        // child 1, and leaves records {0: 2, 3: 1} and preSelectPos 3.
        rightCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //把上一个选中的修改为不选择状态
                if (records.containsKey(preSelectPos)) {
                    categoryLists.get(preSelectPos).getChildren().get(records.get(preSelectPos)).setIsSelect(false);
                }
                //修改当前选中状态保存到状态记录中
                categoryLists.get(currentSelectPos).getChildren().get(position).setIsSelect(true);
                preSelectPos = currentSelectPos;
                rightAdapter.notifyDataSetChanged();

                //取出选中的分类并刷新显示
                Category category = categoryLists.get(currentSelectPos).getChildren().get(position);
                categoryName.setText(category.getCatename());
                searchClick.setHint(category.getCatename());
                categoryId = category.getCatecode();
                if (categoryId == category.getCatecode()) {
                    isReclick = true;
                } else {
                    isReclick = false;
                }
                records.put(currentSelectPos, position);
                // A new category restarts at page 1 with no filter. The attribute choices held by
                // the activity are cleared, and load-more is turned back on before the reload.
                page = 1;
                mActivity.clearSelectAttr();
                ((CategoryDetailActivity) mActivity).mAdapter.notifyDataSetChanged();
                attr = null;
                if (!listAdapter.isLoad()) {
                    listAdapter.setLoad(true);
                }
                loadData(currentMode);
                // Closes the popup only after the reload has been started.
                mPopupWindow.dismiss();
            }
        });

        //动画
        int[] location = new int[2];
        mLinearLayout.getLocationOnScreen(location);
        popWindowAnim = new TranslateAnimation(0, 0, -400, location[1]);
        popWindowAnim.setDuration(100);
    }


    /**
     * Page 1 empties the list and both adapters before the request, so old items vanish at once
     * instead of waiting for the response.
     */
    private void loadData(final int mode) {
        if (page == 1) {
            products.clear();
            listAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }
        mMedicinal.api.getProducts(categoryId, attr, page, new API.ResponseListener() {
            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 1) {
                    // The payload is a JSON array whose first object holds the products under
                    // "list".
                    JSONArray jsonArray = JSON.parseArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    currentData = JSON.parseArray(jsonObject.getString("list"), Product.class);
                    // Clears again on page 1 so that items appended meanwhile are dropped before
                    // the fresh first page goes in.
                    if (page == 1) {
                        products.clear();
                    }
                    if (currentData != null && currentData.size() > 0) {
                        products.addAll(currentData);
                        listAdapter.setLoad(true);
                        // A first page with fewer than 5 items is treated as the whole result, so
                        // load-more is turned off. For example, 3 items on page 1 shows the "no
                        // more" tip and stops scroll loading, while 3 items on page 4 does not.
                        if (currentData.size() < 5 && page == 1) {
                            listAdapter.loadEnable();
                            Tips("没有更多啦");
                        }
                        // Advances only after a non-empty page, so an empty or failed page is
                        // requested again on the next trigger.
                        page++;
                    } else {
                        listAdapter.loadEnable();
                        Tips("没有更多啦");
                    }
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();

                    // MODE_GRID means the footer started this call. The footer spinner is closed
                    // 1500 ms later.
                    if (mode == MODE_GRID) {
                        mLoad.postDelayed(new Runnable() {
                            public void run() {
                                mLoad.onFooterRefreshComplete();
                            }
                        }, 1500);
                    }
                    // Page is 2 only right after the first page was appended, so a category or
                    // filter change scrolls both views back to the top.
                    if (page == 2) {
                        listModeView.smoothScrollToPosition(0);
                        gridModeView.smoothScrollToPosition(0);
                    }
                } else {
                    // A non-success code turns off both the list's load-more and the footer's
                    // load-more status.
                    if (listAdapter != null) {
                        listAdapter.loadEnable();
                    }
                    if (mLoad != null) {
                        mLoad.setEnablePullLoadMoreDataStatus(false);
                    }
                    Tips("没有更多啦");
                }
            }

            // Turns load-more back on and closes the footer so that the same page can be retried,
            // since page was not advanced.
            @Override
            public void onErrorResponse(String error) {
                listAdapter.setLoad(true);
                mLoad.onFooterRefreshComplete();
                Tips(error);
            }

        });
    }

    /**
     * Uses the same paging and parsing rules as loadData, but sends the keyword instead of a
     * category and attr, and does not clear the list before the request.
     */
    private void searchData(final int mode) {
        mMedicinal.api.searchProducts(searchKeyWord, page, new API.ResponseListener() {
            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 1) {
                    JSONArray jsonArray = JSON.parseArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    currentData = JSON.parseArray(jsonObject.getString("list"), Product.class);
                    if (page == 1) {
                        products.clear();
                    }
                    if (currentData != null && currentData.size() > 0) {
                        products.addAll(currentData);
                        listAdapter.setLoad(true);
                        if (currentData.size() < 5 && page == 1) {
                            listAdapter.loadEnable();
                            Tips("没有更多啦");
                        }
                        page++;
                    } else {
                        listAdapter.loadEnable();
                        Tips("没有更多啦");
                    }
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();

                    if (mode == MODE_GRID) {
                        mLoad.postDelayed(new Runnable() {
                            public void run() {
                                mLoad.onFooterRefreshComplete();
                            }
                        }, 1500);
                    }
                    if (page == 1 && products.size() > 0) {
                        listModeView.smoothScrollToPosition(0);
                        gridModeView.smoothScrollToPosition(0);
                    }

                    LogUtil.i("search product", data);
                } else {
                    // A non-success code stops further list loading.
                    listAdapter.loadEnable();
                    Tips("没有更多啦");
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // Keeps page unchanged and turns load-more back on, so the next scroll or footer
                // pull retries the same page.
                listAdapter.setLoad(true);
                mLoad.onFooterRefreshComplete();
                Tips(error);
            }
        });
    }

    @Override
    public void onFooterRefresh(ViewLoad view) {
        if (isSearch) {
            searchData(MODE_GRID);
        } else {
            loadData(MODE_GRID);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Dismisses the category popup first so that it does not outlive the screen when
                // Back is pressed.
                if (mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                getActivity().onBackPressed();
                break;
            case R.id.search:
                ToActivity(SearchActivity.class, false);
                break;
            case R.id.more_fuc:
                // In search mode this icon toggles between the list and grid views, using the
                // opposite icon to show the mode it switches to.
                if (isSearch) {
                    if (listModeView.getVisibility() == View.VISIBLE) {
                        listModeView.setVisibility(View.GONE);
                        gridModeView.setVisibility(View.VISIBLE);
                        moreMenu.setImageResource(R.mipmap.ic_right_pic);
                        currentMode = MODE_GRID;
                    } else {
                        listModeView.setVisibility(View.VISIBLE);
                        gridModeView.setVisibility(View.GONE);
                        moreMenu.setImageResource(R.mipmap.ic_right_list);
                        currentMode = MODE_LIST;
                    }
                    break;
                }
                DisplayMetrics dm = new DisplayMetrics();
                mMenu.showAsDropDown(moreMenu, dm.widthPixels - 120, 20);
                break;
            case R.id.category_select_area:
                // Tapping the category area again while the popup is open closes it.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    break;
                }
                showPopWindow();
                break;
            case R.id.change_view_mode:
                // Only visibility and currentMode change; both views already hold the same
                // products.
                if (listModeView.getVisibility() == View.VISIBLE) {
                    listModeView.setVisibility(View.GONE);
                    gridModeView.setVisibility(View.VISIBLE);
                    modeIcon.setImageResource(R.mipmap.ic_big_img);
                    modeName.setText(R.string.big_pic);
                    currentMode = MODE_GRID;
                } else {
                    listModeView.setVisibility(View.VISIBLE);
                    gridModeView.setVisibility(View.GONE);
                    modeIcon.setImageResource(R.mipmap.ic_list);
                    modeName.setText(R.string.list);
                    currentMode = MODE_LIST;
                }
                break;
            case R.id.category_filter_area:
                // The host activity decides what enabling the drawer means; this fragment only
                // asks for it.
                drawerModeListener.setDrawerMode(true);
                break;
            // This is the cancel view inside the popup, wired to this listener in initPopWindow.
            case R.id.cancel_popwindow:
                mPopupWindow.dismiss();
                break;

        }
    }

    /**
     * Inflates the two-list category picker and wraps it in a PopupWindow sized to the full
     * display, using metrics read from the default display.
     */
    public void initPopWindow() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_choose_product_type, null);
        leftCategory = (ListView) view.findViewById(R.id.listview_left);
        rightCategory = (ListView) view.findViewById(R.id.listview_right);

        cancelPop = view.findViewById(R.id.cancel_popwindow);
        cancelPop.setOnClickListener(this);
        leftCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rightCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
        leftCategory.setAnimation(popWindowAnim);
        rightCategory.setAnimation(popWindowAnim);

        mPopupWindow = new PopupWindow(view, displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Touches outside the popup are allowed. Since the window is not focusable, key events
        // such as Back stay with the activity, which can close the popup through isPopWindowShow
        // and dismissPopWindow.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(false);
        view.setFocusableInTouchMode(true);

    }

    private void showPopWindow() {
        // Anchors the popup under the selection bar, shifted 5 px to the left.
        mPopupWindow.showAsDropDown(mLinearLayout, -5, 0);
    }

    /**
     * Builds a new adapter for each group rather than swapping data in a shared one, so
     * rightAdapter always matches the group shown.
     */
    private void refreshRightData(CategoryList categoryList) {
        rightAdapter = null;
        rightAdapter = new SelectCategoryRightAdapter(mActivity, categoryList.getChildren());
        rightCategory.setAdapter(rightAdapter);
    }


    /**
     * Keeps the current categoryId and restarts from page 1 with the new filter; a null attr drops
     * the filter.
     */
    public void setAttr(String attr) {
        this.attr = attr;
        page = 1;
        loadData(currentMode);
    }


    /**
     * Returns the catecode of the last child picked in the popup, or the argument id if none was
     * picked.
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Lets the host check for an open popup, for example before handling Back.
     */
    public boolean isPopWindowShow() {
        return mPopupWindow.isShowing();
    }

    public void dismissPopWindow() {
        mPopupWindow.dismiss();
    }

    /**
     * Menu positions: 0 returns to home clearing the stack above it, 1 finishes this activity to
     * go back to the category screen, and 2 opens the profile. The menu closes in every case.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                mActivity.ToMainClearTop();
                break;
            case 1:
                mActivity.finish();
                break;
            case 2:
                mActivity.ToProfileClearTop();
                break;
        }
        mMenu.dismiss();
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type.
     */
    public interface DrawerModeListener {
        void setDrawerMode(boolean isEnable);
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        Intent intent = new Intent();
        if (products != null && products.size() != 0) {
            intent.putExtra("specbindid", products.get(position).specbindid);
            ToActivity(intent, GoodsDetailActivity.class, false);
        }
    }
}
