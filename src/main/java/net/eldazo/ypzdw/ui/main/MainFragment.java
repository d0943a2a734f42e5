/*
 * Home tab. Before building anything it checks a stored "is_detail" flag and, when that is unset,
 * asks the server for the profile; only an approved profile lets the page be built, otherwise the
 * user is sent to RegDetailActivity. The page wires a banner, shortcut buttons, a flash-sale grid
 * and a recommendation grid, then fires the sale and recommendation requests, and the shared flag
 * counter shows the content once both first replies arrive. A Timer lowers the shared millisecond
 * field time each second and a Handler redraws the countdown. When the countdown runs out it
 * switches between the ongoing-sale and the upcoming-sale query.
 */
package net.eldazo.ypzdw.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.main.KillAdapter;
import net.eldazo.ypzdw.adapter.main.RecoAdapter;
import net.eldazo.ypzdw.temp.GoodsViewPager;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.DateUtil;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.AdWidget;
import net.eldazo.ypzdw.tool.widget.ObsScrollView;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.category.CategoryActivity;
import net.eldazo.ypzdw.ui.collect.CollectActivity;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;
import net.eldazo.ypzdw.ui.goods.GoodsDetailActivity;
import net.eldazo.ypzdw.ui.kill.KillActivity;
import net.eldazo.ypzdw.ui.order.OrderActivity;
import net.eldazo.ypzdw.ui.register.RegDetailActivity;
import net.eldazo.ypzdw.ui.search.SearchActivity;
import net.eldazo.ypzdw.ui.shop.ShopActivity;

public class MainFragment extends BaseFragment<MainActivity> implements
        View.OnClickListener, ObsScrollView.Callbacks {

    @IOC(id = R.id.auto_scroll)
    private AdWidget mViewPager;

    @IOC(id = R.id.main_category)
    private TextView mMainCategory;
    @IOC(id = R.id.main_business)
    private TextView mMainBusiness;
    @IOC(id = R.id.main_orders)
    private TextView mMainOrders;
    @IOC(id = R.id.main_collect)
    private TextView mMainCollect;

    @IOC(id = R.id.title_row)
    private TableRow mTitleRow;

    @IOC(id = R.id.kill_row)
    private TableRow mKillRow;
    @IOC(id = R.id.kill_title)
    private TextView mKillTitle;
    @IOC(id = R.id.kill_hour)
    private TextView mKillhour;
    @IOC(id = R.id.kill_minute)
    private TextView mKillminute;
    @IOC(id = R.id.kill_second)
    private TextView mKillsecond;
    @IOC(id = R.id.kill_recycler)
    private RecyclerView mKillRecycler;
    @IOC(id = R.id.kill_more)
    private TextView mKillMore;

    private KillAdapter mKillAdapter;
    private RecoAdapter mRecoAdapter;

    /**
     * The adapters are built on these same list instances, so refreshes clear or append to them in
     * place and then notify.
     */
    private ArrayList<Product> killProducts;
    private ArrayList<Product> recoProducts;

    @IOC(id = R.id.reco_recycler)
    private RecyclerView mRecoRecycler;

    @IOC(id = R.id.obs_scroll_view)
    private ObsScrollView mObsScroll;


    /**
     * Created in alreadyDetail and given the single timerTask at most once, guarded by counting.
     */
    private Timer timer;
    private boolean counting;
    /**
     * Milliseconds: first the current time of day, then the remaining countdown once a sale reply
     * arrives.
     */
    private long time;

    /**
     * Arguments are set only for non-null extras; MainActivity passes null.
     */
    public static MainFragment instantiation(Bundle extras) {

        MainFragment fragment = new MainFragment();

        if (extras != null)
            fragment.setArguments(extras);

        return fragment;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_main;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // A stored true skips the server check on later launches; it is written only after an
        // approved reply below.
        boolean isDetail = PreferenceUtil.getBoolean("is_detail", false);
        mObsScroll.addCallbacks(this);
        if (isDetail) {
            alreadyDetail();
        } else {
            mMedicinal.api.profileDetail(new API.ResponseListener() {
                @Override
                public void onResponse(int code, String message, String data) {
                    boolean isDetail = false;
                    if (code == 1) {
                        JSONArray jsonArray = JSON.parseArray(data);
                        if (jsonArray.size() == 0) {
                            isDetail = false;
                        } else {
                            // Only the first record is read, and approval means approvestatus 1;
                            // an empty array or any other status sends the user to complete the
                            // profile instead.
                            int status = jsonArray.getJSONObject(0).getIntValue("approvestatus");
                            if (status == 1) {
                                isDetail = true;
                            }
                        }
                        if (isDetail) {
                            PreferenceUtil.commitBoolean("is_detail", true);
                            alreadyDetail();
                        } else {
                            Tips("请您完善资料并提交");
                            ToActivity(RegDetailActivity.class, true);
                        }
                    } else {
                        Tips(message);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    Tips(error);
                }
            });
        }
    }

    private void alreadyDetail() {
        mKillMore.setOnClickListener(this);

        // Both kill queries start the same timerTask on this timer, once: it keeps counting down
        // whatever `time` they set later.
        timer = new Timer();

        List<GoodsViewPager> viewPagers = new ArrayList<>();
        GoodsViewPager pager = new GoodsViewPager();
        pager.setPic(String.format("res://%s/%d", mActivity.getPackageName(), R.mipmap.banner));
        viewPagers.add(pager);
        mViewPager.setData(viewPagers, R.mipmap.comm_points_selected, R.mipmap.comm_points_select, R.mipmap.banner);
        mMainCategory.setOnClickListener(this);
        mMainBusiness.setOnClickListener(this);
        mMainOrders.setOnClickListener(this);
        mMainCollect.setOnClickListener(this);

        //搜索
        mTitleRow.setOnClickListener(this);

        killProducts = new ArrayList<>();
        recoProducts = new ArrayList<>();

        mKillAdapter = new KillAdapter(mActivity, R.layout.layout_main_kill_item, killProducts);
        mRecoAdapter = new RecoAdapter(mActivity, R.layout.layout_main_reco_item, recoProducts);

        mKillRecycler.setLayoutManager(new GridLayoutManager(mActivity, 3) {
            @Override
            public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler,
                    android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {
                // With no items the default measuring applies. Otherwise the height is the first
                // item view's height times the row count, so every row is taken to be that tall.
                if (killProducts.size() == 0) {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                } else {
                    final View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        measureChild(view, 0, 0);
                        int width = View.MeasureSpec.getSize(widthSpec);
                        UIUtil.measureView(view);
                        int height = view.getMeasuredHeight();
                        int size;
                        // At most six items count, in three columns, with rows = ceil(size/3): 3
                        // items give 1 row, 4 give 2, and 7 are capped to 6 for 2 rows.
                        if (killProducts.size() > 6) {
                            size = 6;
                        } else {
                            size = killProducts.size();
                        }
                        setMeasuredDimension(width, height * (size % 3 == 0 ? (size / 3) : (size / 3 + 1)));
                    }
                }
            }
        });

        // Two columns, with rows = size/2 rounded up. Example: 4 items gives 2 rows, and 5 items
        // gives 3 rows.
        mRecoRecycler.setLayoutManager(new GridLayoutManager(mActivity, 2) {
            @Override
            public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler,
                    android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {

                if (recoProducts.size() == 0) {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                } else {
                    // Same approach as the sale grid but with no cap, so the grid grows to hold
                    // every recommendation; here only measureChild sizes the first item before its
                    // height is read.
                    final View view = recycler.getViewForPosition(0);

                    if (view != null) {
                        measureChild(view, 0, 0);
                        int width = View.MeasureSpec.getSize(widthSpec);
                        int height = view.getMeasuredHeight();

                        int size = (recoProducts.size() + 1) / 2;

                        setMeasuredDimension(width, height * size);
                    }
                }
            }
        });

        mKillRecycler.setAdapter(mKillAdapter);
        mRecoRecycler.setAdapter(mRecoAdapter);

        mKillAdapter.setItemClickListener(new RecyclerView.ItemClickListener() {
            @Override
            public void onRecyclerItemClick(View v, int position) {
                // Positions index the same list the adapter shows; sale items open
                // GoodsBusDetailActivity with uid and goodsid.
                Product product = killProducts.get(position);
                Intent intent = new Intent();
                intent.putExtra("uid", product.uid);
                intent.putExtra("goodsid", product.goodsid);
                ToActivity(intent, GoodsBusDetailActivity.class, false);
            }
        });


        mRecoAdapter.setItemClickListener(new RecyclerView.ItemClickListener() {
            @Override
            public void onRecyclerItemClick(View v, int position) {
                // Recommendations open GoodsDetailActivity by specbindid instead.
                Product product = recoProducts.get(position);
                Intent intent = new Intent();
                intent.putExtra("specbindid", product.specbindid);
                ToActivity(intent, GoodsDetailActivity.class, false);
            }
        });

        //秒杀行
        mKillRow.setVisibility(View.GONE);
        // Both requests run side by side; each first reply raises flag, so the content appears
        // after the second.
        getTodayKill();
        getReco();
    }

    /**
     * 当天正在进行的秒杀活动
     */
    private void getTodayKill() {
        // Marks the countdown as running toward an end time, so the handler turns to upcoming
        // sales when it expires.
        isKill = true;
        String date = DateUtil.currentDate("HH:mm:ss");
        String[] split = date.split(":");
        int[] ints = {Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])};
        // Time of day in ms: 14:30:05 gives (14*60+30)*60+5 = 52205 s, so time is 52,205,000.
        time = (ints[0] * 60 + ints[1]) * 60 + ints[2];
        time = time * 1000;

        // Called with 1 here and with 2 in getTodayUnKill; only the first group, and its first
        // product's endtime, set the countdown.
        mMedicinal.api.killToday(1, 1, new API.ResponseListener() {
            @Override
            public void onResponse(int code, String message, String data) {
                if (code == 1) {
                    JSONArray jsonArray = JSON.parseArray(data);
                    if (jsonArray.size() != 0) {
                        mKillTitle.setText("秒杀·进行中");
                        String listString = jsonArray.getJSONObject(0).getString("list");
                        List<Product> list = JSON.parseArray(listString, Product.class);
                        if (list.size() != 0) {


                            Product product = list.get(0);
                            //时分秒组合的毫秒数
                            long killEndTime = product.endtime;


                            // The end time is cut down to its time of day, so the difference stays
                            // within today. An end of 16:00:00 is 57,600,000, and with now at
                            // 52,205,000 the countdown is 5,395,000 ms, shown as 01:29:55. An
                            // empty formatted string leaves the raw endtime in place.
                            String killEndTimeString = DateUtil.dateFormat(killEndTime, "HH:mm:ss");
                            if (StringUtil.isNotEmpty(killEndTimeString)) {
                                String[] split = killEndTimeString.split(":");
                                int[] ints = {Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])};
                                killEndTime = (ints[0] * 60 + ints[1]) * 60 + ints[2];
                                killEndTime = killEndTime * 1000;
                            }

                            time = killEndTime - time;

                            // A non-positive result, an empty product list or an empty reply all
                            // fall back to the upcoming-sale query.
                            if (time > 0) {
                                mKillRow.setVisibility(View.VISIBLE);
                                killProducts.clear();
                                killProducts.addAll(list);
                                mKillAdapter.notifyDataSetChanged();
                                // Runs immediately, then every 1000 ms. Each run subtracts one
                                // second before updating the display. A task scheduled again throws.
                                if (!counting) {
                                    counting = true;
                                    timer.scheduleAtFixedRate(timerTask, 0, 1000);
                                }
                            } else {
                                //没有今天的了
                                getTodayUnKill();
                            }
                        } else {
                            //没有今天的了
                            getTodayUnKill();
                        }
                    } else {
                        //没有今天的了
                        getTodayUnKill();
                    }
                } else {
                    Tips(message);
                }
                // flag also grows when the handler calls this method again later, so
                // setContentShown fires here only at exactly 2; an error shows the content at
                // once.
                if (++flag == 2) setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);

                setContentShown(true);
            }
        });
    }

    /**
     * 当天没有进行中的秒杀活动，找下一场秒杀活动
     */
    private void getTodayUnKill() {
        // Hides the row first; it becomes visible again only if an upcoming sale starts later
        // today.
        isKill = false;
        mKillRow.setVisibility(View.GONE);
        String date = DateUtil.currentDate("HH:mm:ss");
        String[] split = date.split(":");
        int[] ints = {Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])};
        time = (ints[0] * 60 + ints[1]) * 60 + ints[2];
        time = time * 1000;

        mMedicinal.api.killToday(2, 1, new API.ResponseListener() {
            @Override
            public void onResponse(int code, String message, String data) {
                if (code == 1) {
                    JSONArray jsonArray = JSON.parseArray(data);
                    if (jsonArray.size() != 0) {
                        mKillTitle.setText("秒杀·即将开始");
                        String listString = jsonArray.getJSONObject(0).getString("list");
                        List<Product> list = JSON.parseArray(listString, Product.class);
                        if (list.size() != 0) {


                            Product product = list.get(0);
                            //时分秒组合的毫秒数
                            long killStartTime = product.starttime;


                            // Same reduction as for the end time: a start of 20:00:00 with now at
                            // 14:30:05 gives 72,000,000 - 52,205,000 = 19,795,000 ms.
                            String killStartTimeString = DateUtil.dateFormat(killStartTime, "HH:mm:ss");
                            if (StringUtil.isNotEmpty(killStartTimeString)) {
                                String[] split = killStartTimeString.split(":");
                                int[] ints = {Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])};
                                killStartTime = (ints[0] * 60 + ints[1]) * 60 + ints[2];
                                killStartTime = killStartTime * 1000;
                            }

                            time = killStartTime - time;

                            // Unlike getTodayKill there is no further fallback here, and this
                            // reply never touches flag or setContentShown.
                            if (time > 0) {
                                mKillRow.setVisibility(View.VISIBLE);
                                killProducts.clear();
                                killProducts.addAll(list);
                                mKillAdapter.notifyDataSetChanged();
                                if (!counting) {
                                    counting = true;
                                    timer.scheduleAtFixedRate(timerTask, 0, 1000);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }
        });
    }

    private void getReco() {
        mMedicinal.api.recommend(new API.ResponseListener() {
            @Override
            public void onResponse(int code, String message, String data) {
                if (code == 1) {
                    // Appends without clearing, so each call adds to what is already listed.
                    List<Product> list = JSON.parseArray(data, Product.class);
                    if (list.size() != 0) {
                        recoProducts.addAll(list);
                        mRecoAdapter.notifyDataSetChanged();
                    }
                } else {
                    Tips(message);
                }
                if (++flag == 2) setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // When MainActivity makes another tab primary, setPrimaryItem calls this with false on the
        // old one, so toggling the root view leaves only the current tab showing. Before the view
        // is created there is nothing to change.
        if (getView() != null)
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    private int flag = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_category:
                ToActivity(CategoryActivity.class, false);
                break;

            case R.id.main_business:
                ToActivity(ShopActivity.class, false);
                break;

            case R.id.main_orders:
                ToActivity(OrderActivity.class, false);
                break;

            case R.id.main_collect:
                ToActivity(CollectActivity.class, false);
                break;

            case R.id.kill_more:
                ToActivity(KillActivity.class, false);
                break;

            case R.id.title_row:
                ToActivity(SearchActivity.class, false);
                break;
        }
    }

    /**
     * True while time counts down to a sale's end, false while it counts to a sale's start.
     */
    private boolean isKill = true;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler, so the timer thread never touches
            // views. Once time reaches zero it asks for the other kind of sale: an ended sale
            // leads to the upcoming query, and a started one leads to the ongoing query.
            if (time > 0) {
                // The dateFormat2 result is split on colons into the hour, minute and second
                // fields.
                String timeStr = DateUtil.dateFormat2(time, "HH:mm:ss");
                String[] split = timeStr.split(":");
                mKillhour.setText(split[0]);
                mKillminute.setText(split[1]);
                mKillsecond.setText(split[2]);
            } else {
                if (isKill) {
                    getTodayUnKill();
                } else {
                    getTodayKill();
                }
            }
        }
    };

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Subtracts before posting, so the first run at delay 0 already shows one second less
            // than was computed.
            time = time - 1000;
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public void onDestroy() {
        // The countdown's thread would otherwise outlive the screen, holding it and its views.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY) {
        // Title bar alpha rises linearly over 168 dp of scroll and is capped at 0.8. With 168 dp =
        // 504 px, scrollY 252 gives 0.5, and scrollY 420 gives 0.83, held to 0.8.
        int maxAlphaY = UIUtil.dipToPx(mActivity, 168);

        int color = Color.parseColor("#00A1D9");
        float alpha;
        if (scrollY < maxAlphaY) {
            alpha = (float) scrollY / maxAlphaY;
            if (alpha > 0.8) {
                alpha = 0.8f;
            }
        } else {
            alpha = 0.8f;
        }
        mTitleRow.setBackgroundColor(UIUtil.colorAlpha(color, alpha));
    }


}
