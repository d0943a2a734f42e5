/*
 * Lets the user type a keyword or pick a recent or hot search, then opens either the shop screen
 * or the category detail screen with that keyword. trySetupData wires the views and starts a
 * worker thread (run) that loads every saved History row; the handler then merges those rows into
 * the list the SearchAdapter shows. onClick handles the search button, the six hot-search labels,
 * the type popup built by initSlidingPop and clearing history, while onRecyclerItemClick replays a
 * saved entry. A History type of 0 stands for the shop screen and 1 for the category screen, and
 * every launch carries isSearch=true and the keyword with FLAG_ACTIVITY_CLEAR_TOP.
 */
package net.eldazo.ypzdw.ui.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.search.SearchAdapter;
import net.eldazo.ypzdw.model.History;
import net.eldazo.ypzdw.model.HistoryDao;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.category.CategoryDetailActivity;
import net.eldazo.ypzdw.ui.shop.ShopActivity;

/**
 * Acts as its own Runnable for the history load and as the click listener for its views and for
 * the recycler rows.
 */
public class SearchActivity extends BaseActivity implements Runnable, RecyclerView.ItemClickListener {

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;
    @IOC(id = R.id.clear_history)
    private TextView mClearHistory;
    @IOC(id = R.id.search_btn)
    private TextView mSearchBtn;
    @IOC(id = R.id.exchange)
    private TextView mExChange;
    @IOC(id = R.id.exchange_row)
    private TableRow mExchangeRow;
    @IOC(id = R.id.search)
    private EditText mSearchText;
    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.hot_search1)
    private TextView mHotSearch1;
    @IOC(id = R.id.hot_search2)
    private TextView mHotSearch2;
    @IOC(id = R.id.hot_search3)
    private TextView mHotSearch3;
    @IOC(id = R.id.hot_search4)
    private TextView mHotSearch4;
    @IOC(id = R.id.hot_search5)
    private TextView mHotSearch5;
    @IOC(id = R.id.hot_search6)
    private TextView mHotSearch6;

    /**
     * Drop-down that switches the search target; it and its two labels mProduct and mShop are only
     * set in initSlidingPop, so they are null until trySetupData has run.
     */
    private PopupWindow popupWindow;
    private TextView mProduct;
    private TextView mShop;

    /**
     * Backing list shared with mAdapter; it is filled and cleared in place rather than replaced,
     * because the adapter holds this same reference.
     */
    private ArrayList<History> histories;
    private SearchAdapter mAdapter;

    private HistoryDao mHistoryDao;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_search;
    }

    @Override
    protected void trySetupData() {
        // A search extra of 0 starts the label on 店铺 (shop search); any other value, including the
        // default -1 when the extra is missing, starts it on 品种.
        int search = getIntent().getIntExtra("search", -1);
        if (search==0){
            mExChange.setText("店铺");
        }else {
            mExChange.setText("品种");
        }
        mHistoryDao = mMedicinal.session.getHistoryDao();
        histories = new ArrayList<>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchAdapter(this, R.layout.layout_search_item, histories);
        mLayoutRecycler.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);
        // History is read off the main thread. The worker posts what it read to the handler,
        // which fills the list the adapter already holds and refreshes.
        new Thread(this).start();
        mTitleBack.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mExchangeRow.setOnClickListener(this);
        mClearHistory.setOnClickListener(this);
        mHotSearch1.setOnClickListener(this);
        mHotSearch2.setOnClickListener(this);
        mHotSearch3.setOnClickListener(this);
        mHotSearch4.setOnClickListener(this);
        mHotSearch5.setOnClickListener(this);
        mHotSearch6.setOnClickListener(this);
        // The popup must exist before the exchange row is tapped, since onClick calls
        // showAsDropDown on it.
        initSlidingPop();
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there. The
     * message carries the history that the worker read; a search that has already reloaded the
     * list from the database meanwhile keeps its own.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            List<History> historyList = (List<History>) msg.obj;
            if (historyList != null && histories.isEmpty()) {
                histories.addAll(historyList);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void run() {
        // If loadAll throws, no message is posted, so the list stays empty until a search reloads
        // it from the database.
        try {
            List<History> historyList = mHistoryDao.loadAll();
            handler.obtainMessage(0, historyList).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.search_btn:
                // The text is trimmed before the check and before saving, so "  abc " is searched
                // and stored as "abc".
                String  key = mSearchText.getText().toString().trim();
                if (StringUtil.isEmpty(key)) {
                    Tips("关键字不能为空");
                    return;
                }
                History history = new History();
                history.setTime(System.currentTimeMillis());
                history.setContent(key);
                // type records which screen is opened: 1 for CategoryDetailActivity, 0 for
                // ShopActivity; onRecyclerItemClick reads the same value to replay the entry.
                int type;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isSearch",true);
                intent.putExtra("keyword",key);
                String exChange = mExChange.getText().toString();
                // The label last chosen in the popup decides the target screen and the stored
                // type.
                if ("品种".endsWith(exChange)) {
                    intent.setClass(this, CategoryDetailActivity.class);
                    type = 1;
                    history.setType(type);
                } else {
                    intent.setClass(this, ShopActivity.class);
                    type = 0;
                    history.setType(type);
                }
                // An entry counts as a duplicate only when both content and type match, so the
                // same keyword can be stored once as a shop search and once as a category search;
                // a duplicate is neither inserted again nor given a new time.
                History hisHistory = (History) mHistoryDao.queryBuilder().where(HistoryDao.Properties.Content.eq(key), HistoryDao.Properties.Type.eq(type)).unique();
                if (hisHistory == null) {
                    mHistoryDao.insertInTx(history);
                    // After an insert the whole table is reloaded, which also brings in any rows
                    // the worker had not yet delivered.
                    histories.clear();
                    histories.addAll(mHistoryDao.loadAll());
                    mAdapter.notifyDataSetChanged();
                }
                // The screen opens whether or not the keyword was new.
                startActivity(intent);

                break;
            case R.id.exchange_row:
                // Shown under the label; focusable and outside-touchable are set after showing, so
                // update() is what applies them to the window already on screen.
                popupWindow.showAsDropDown(mExChange);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();
                break;
            // Every hot search opens CategoryDetailActivity with the label's text, whatever the
            // popup shows, and none of them is saved to history.
            case R.id.hot_search1:
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String search1 = mHotSearch1.getText().toString();
                intent.putExtra("isSearch", true);
                intent.putExtra("keyword", search1);
                intent.setClass(this,CategoryDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_search2:
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String search2 = mHotSearch2.getText().toString();
                intent.putExtra("isSearch",true);
                intent.putExtra("keyword",search2);
                intent.setClass(this,CategoryDetailActivity.class);
                startActivity(intent);

                break;
            case R.id.hot_search3:
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String search3 = mHotSearch3.getText().toString();
                intent.putExtra("isSearch",true);
                intent.putExtra("keyword",search3);
                intent.setClass(this,CategoryDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_search4:
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String search4 = mHotSearch4.getText().toString();
                intent.putExtra("isSearch",true);
                intent.putExtra("keyword",search4);
                intent.setClass(this,CategoryDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_search5:
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String search5 = mHotSearch5.getText().toString();
                intent.putExtra("isSearch",true);
                intent.putExtra("keyword",search5);
                intent.setClass(this,CategoryDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_search6:
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String search6 = mHotSearch6.getText().toString();
                intent.putExtra("isSearch",true);
                intent.putExtra("keyword",search6);
                intent.setClass(this,CategoryDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.clear_history:
                // The visible list is emptied and redrawn before the rows are deleted; deleteAll
                // runs here on the main thread.
                histories.clear();
                mAdapter.notifyDataSetChanged();
                mHistoryDao.deleteAll();
                break;
            case R.id.pop_product:
                // Copying the chosen label's text into mExChange is what switches the target,
                // because the search button reads that text back.
                mExChange.setText(mProduct.getText());
                popupWindow.dismiss();
                break;
            case R.id.pop_shop:
                mExChange.setText(mShop.getText());
                popupWindow.dismiss();
                break;
        }
    }

    private void initSlidingPop() {
        View popView = View.inflate(this, R.layout.layout_search_pop, null);
        UIUtil.measureView(popView);
        // Width is a fixed 56 dp; the height is taken from measuring the inflated layout first,
        // since a view that is not attached has not been measured otherwise.
        popupWindow = new PopupWindow(popView, UIUtil.dipToPx(this, 56), popView.getMeasuredHeight());
        // Background is color 0, which is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mProduct = (TextView) popView.findViewById(R.id.pop_product);
        mShop = (TextView) popView.findViewById(R.id.pop_shop);
        mProduct.setOnClickListener(this);
        mShop.setOnClickListener(this);
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        // position indexes histories directly, so it relies on the adapter showing exactly this
        // list.
        History history = histories.get(position);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isSearch",true);
        intent.putExtra("keyword",history.getContent());
        // Type 0 opens the shop screen; any other stored value opens the category screen.
        if (history.getType().intValue()==0){
            intent.setClass(this, ShopActivity.class);
        }else {
            intent.setClass(this, CategoryDetailActivity.class);
        }
        startActivity(intent);
    }

}
