/*
 * Shows one shop's detail page: name, level icons, logistics and postage info, a list of
 * promotions and a two-column grid of recommended products. trySetup takes a Shop from the
 * arguments, or fetches one by the "shopId" argument. Only once a shop is known does loadData fill
 * the views, build both lists and start the promotion and product requests. The promoses and
 * products lists are shared with their adapters and layout managers; response callbacks append to
 * them and notify. Clicks open the all-products page, the description page, a collect request or a
 * product's detail page.
 */
package net.eldazo.ypzdw.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.shop.EventAdapter;
import net.eldazo.ypzdw.adapter.shop.ProductAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.temp.Promos;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LevelUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

/**
 * 店铺的详细
 */
public class ShopDetailFragment extends BaseFragment<ShopDetailActivity> implements RecyclerView.ItemClickListener, View.OnClickListener {

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_shop_detail;
    }

    /**
     * Set in trySetup, either from the arguments or from the fetch result; loadData and every
     * click and request handler dereference it, so they may only run after it is non-null.
     */
    private Shop shop;

    @IOC(id = R.id.detail_name)
    private TextView mDetailName;

    @IOC(id = R.id.detail_company)
    private TextView mDetailCompany;

    @IOC(id = R.id.detail_shop_head)
    private SimpleDraweeView mDraweeView;

    @IOC(id = R.id.level_layout)
    private LinearLayout mLevelLayout;

    @IOC(id = R.id.detail_fee)
    private TextView mDetailFee;//是否包邮

    @IOC(id = R.id.detail_express)
    private TextView mDetailExpress;//物流

    @IOC(id = R.id.max_price_tv)
    private TextView mMaxPriceTv;

    @IOC(id = R.id.max_price)
    private TextView mMaxPrice;//最大物流

    @IOC(id = R.id.min_price)
    private TextView mMinPrice;//最小价格

    @IOC(id = R.id.detail_desc)
    private TextView mShopDesc;//店铺描述

    @IOC(id = R.id.detail_event_line)
    private View mLine;

    @IOC(id = R.id.scrollView)
    private ScrollView mScrollView;

    @IOC(id = R.id.detail_event)
    private TableRow mDetailEvent;

    @IOC(id = R.id.detail_event_content)
    private TableRow mEventContent;

    @IOC(id = R.id.detail_stars)
    private TableRow mDetailStars;
    @IOC(id = R.id.detail_more)
    private TextView mDetailMore;
    @IOC(id = R.id.detail_collect)
    private ImageView mDetailCollect;
    @IOC(id = R.id.detail_act_recycler)
    private RecyclerView mActRecycler;

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mPullRecycler;

    private EventAdapter mEventAdapter;

    private ArrayList<Promos> promoses;//活动

    private ArrayList<Product> products;//推荐商品的集合

    private ProductAdapter mProductAdapter;


    /**
     * A serialized "shop" argument is used as is; without it the int "shopId" is read, and -1
     * means there is no id, so only a tip is shown and the content revealed, without any request.
     */
    @Override
    protected void trySetup(Bundle savedInstanceState) {
        //判断是否手shop有数据，没有，就用shopID
        shop = (Shop) getArguments().getSerializable("shop");
        if (shop == null) {
            int shopId = getArguments().getInt("shopId");
            if (shopId == -1) {
                Tips("请检查网络");
                setContentShown(true);
            } else {
                mMedicinal.api.shopDetail(shopId, new API.ResponseListener() {
                    @Override
                    public void onResponse(int error, String msg, String data) {
                        // On the fetch path loadData runs from this callback, and only when the
                        // parsed array yields a first shop; an empty or unparsable result is
                        // handled like a missing shop.
                        if (error == 1) {
                            // Only the first shop in the returned array is used; none counts as null.
                            List<Shop> shops = JSON.parseArray(data, Shop.class);
                            shop = shops == null || shops.isEmpty() ? null : shops.get(0);
                            if (shop == null) {
                                Tips("请检查网络");
                                setContentShown(true);
                            } else {
                                loadData();
                            }
                        } else {
                            Tips(msg);
                            setContentShown(true);
                        }
                    }

                    @Override
                    public void onErrorResponse(String err) {
                        Tips(err);
                        setContentShown(true);
                    }
                });
            }
            // Returning here keeps the loadData below from running with a null shop while the
            // fetch is still pending.
            return;
        }
        loadData();
    }

    /**
     * Must run once per view: each call adds another set of level icons to mLevelLayout and
     * replaces both adapters and lists.
     */
    private void loadData() {

        mDetailName.setText(shop.name);
        mDetailCompany.setText(String.format("（%s）", shop.company));


        //初始化一些数据
        int levelWidth = UIUtil.dipToPx(mActivity, 16);
        int levelHeight = UIUtil.dipToPx(mActivity, 12);

        // Element 0 is used as the number of icons to add and element 1 as the drawable resource
        // for every icon, each sized 16 by 12 dp.
        int[] result = LevelUtil.levelCount(shop.level);

        for (int i = 0; i < result[0]; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(levelWidth, levelHeight);
            ImageView imageView = new ImageView(mActivity);
            imageView.setImageResource(result[1]);
            mLevelLayout.addView(imageView, lp);
        }

        int logist = shop.logist;//是否自主物流
        int postage = shop.postage;//是否包邮

        // Only logist == 1 hides the max-price row; any other value shows postprice with two
        // decimals, so 8.5 becomes "¥ 8.50".
        if (logist == 1) {
            mDetailExpress.setText("统一物流");
            mMaxPrice.setVisibility(View.GONE);
            mMaxPriceTv.setVisibility(View.GONE);
        } else {
            mDetailExpress.setText("自主物流");
            mMaxPriceTv.setVisibility(View.VISIBLE);
            mMaxPrice.setVisibility(View.VISIBLE);
            mMaxPrice.setText(String.format("¥ %.2f", shop.postprice));
        }

        // The free-postage tag appears only when postage is exactly 1.
        if (postage == 1) {
            mDetailFee.setVisibility(View.VISIBLE);
            mDetailFee.setText("包邮");
        } else {
            mDetailFee.setVisibility(View.GONE);
        }


        mMinPrice.setText(String.format("¥ %.2f", shop.sendprice));


        //获取促销的数据，
        promoses = new ArrayList<>();

        products = new ArrayList<>();

        mEventAdapter = new EventAdapter(mActivity, R.layout.layout_event_item, promoses);
        mActRecycler.setAdapter(mEventAdapter);
        //按条目数计算列表的完整高度
        mActRecycler.setLayoutManager(new LinearLayoutManager(mActivity) {
            // With no promotions the default measuring is used; otherwise the first item view is
            // measured and the list height is set to that height times the item count. For
            // example, 3 promotions of 40 px give 120 px. The width is the size from widthSpec,
            // and every row is assumed to match the first row's height.
            @Override
            public void onMeasure(final android.support.v7.widget.RecyclerView.Recycler recycler, final android.support.v7.widget.RecyclerView.State state, final int widthSpec, final int heightSpec) {
                if (promoses.size()==0){
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }else {
                    View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        measureChild(view, 0, 0);
                        int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                        int measuredHeight = view.getMeasuredHeight();
                        setMeasuredDimension(measuredWidth, measuredHeight * promoses.size());
                    }
                }
            }
        });

        // Called after mEventAdapter is attached, so the notify in its callback reaches the
        // adapter that wraps promoses.
        getPromos();
        //商品推荐列表的实现；
        mPullRecycler.setLayoutManager(new GridLayoutManager(mActivity,2){
            @Override
            public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler, android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {
                if (products .size()==0){
                    super.onMeasure(recycler,  state, widthSpec, heightSpec);
                }else {
                    View view = recycler.getViewForPosition(0);
                    int measuredWidth;
                    if (view != null) {
                        measureChild(view, 0, 0);
                        measuredWidth = View.MeasureSpec.getSize(widthSpec);
                        UIUtil.measureView(view);
                        int measuredHeight = view.getMeasuredHeight();
                        // Rows are the item count divided by 2, rounded up: 5 products give 2 + 1
                        // = 3 rows, times the first item's measured height.
                        setMeasuredDimension(measuredWidth, measuredHeight * ((products.size()%2)==0?products.size()/2:products.size()/2+1));
                    }
                }
            }
        });

        mProductAdapter = new ProductAdapter(mActivity, R.layout.layout_product_item, products);
        mPullRecycler.setAdapter(mProductAdapter);


        mDetailMore.setOnClickListener(this);
        mDetailCollect.setOnClickListener(this);
        mProductAdapter.setItemClickListener(this);
        mShopDesc.setOnClickListener(this);
        // Runs last; its callbacks are the ones that reveal the content on this path.
        getProducts();//获取商品推荐

    }

    /**
     * 商品推荐的接口
     *
     * @param itemView
     * @param pos
     */
    @Override
    public void onRecyclerItemClick(View itemView, int pos) {
        // pos indexes products directly; the whole shop and the product's goodsid are passed to
        // the goods detail page.
        Product product = products.get(pos);
        Intent intent = new Intent();
        intent.putExtra("shop", shop);
        intent.putExtra("goodsid", product.goodsid);
        ToActivity(intent, GoodsBusDetailActivity.class,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every time the fragment starts, the outer scroll view is returned to the top.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in loadData reach this switch.
        switch (v.getId()) {
            //查看所有
            case R.id.detail_more:
                Intent intent = new Intent();
                intent.putExtra("shop", shop);
                ToActivity(intent, ShopProductActivity.class,false);
                break;
            //店铺详情
            case R.id.detail_desc:
                Intent intent1 = new Intent();
                // The description page receives the shop's uid under the "sid" key.
                intent1.putExtra("sid", shop.uid);
                ToActivity(intent1, ShopDescActivity.class,false);
                break;
            //收藏
            case R.id.detail_collect:
                // The outcome is only shown as a tip; the collect icon itself is not changed here.
                mMedicinal.api.collectShop(shop.uid, new API.ResponseListener() {
                    @Override
                    public void onResponse(int error, String msg, String data) {
                        if (error == 1) {
                            Tips("收藏成功");
                        } else {
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String err) {
                        Tips(err);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * 获取当前店铺的促销和满赠
     */
    private void getPromos() {
        // A successful, non-empty result is appended and the adapter notified. An empty result or
        // a non-1 error code hides the event header, its divider line and the content row. A
        // network failure only shows a tip and leaves those rows as they are.
        mMedicinal.api.shopEvent(shop.uid, new API.ResponseListener() {
            @Override
            public void onResponse(int error, String msg, String data) {
                if (error == 1) {
                    List<Promos> mData = JSON.parseArray(data, Promos.class);
                    if (mData == null || mData.size() == 0) {
                        mDetailEvent.setVisibility(View.GONE);
                        mLine.setVisibility(View.GONE);
                        mEventContent.setVisibility(View.GONE);
                    } else {
                        promoses.addAll(mData);
                        mEventAdapter.notifyDataSetChanged();
                    }
                } else {
                    Tips(msg);
                    mDetailEvent.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mEventContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(String err) {
                Tips(err);
            }
        });
    }

    /**
     * 获取当前店铺推荐的商品
     */
    private void getProducts() {
        // Every branch here and in onErrorResponse calls setContentShown(true). An empty result
        // only shows the "no recommended products" tip and leaves the grid empty.
        mMedicinal.api.shopProduct(shop.uid, new API.ResponseListener() {
            @Override
            public void onResponse(int error, String msg, String data) {
                if (error == 1) {
                    List<Product> mData = JSON.parseArray(data, Product.class);
                    if (mData == null || mData.size() == 0) {
                        Tips("暂无推荐商品");
                    } else {
                        products.addAll(mData);
                        mProductAdapter.notifyDataSetChanged();
                    }
                } else {
                    Tips(msg);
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
}
