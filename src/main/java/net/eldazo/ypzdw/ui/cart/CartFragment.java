/*
 * Shows the shopping cart as an expandable list of seller groups with goods rows, and computes
 * per-group and overall payable prices. loadData fetches the cart, parses it into the single
 * mCartItems list and refreshes both adapters; both adapters are built on that same list, so each
 * change to it here is followed by notifyDataSetChanged. A title button switches between pay mode
 * (CartAdapter plus pay bar) and delete mode (CartDelAdapter plus delete bar), which use separate
 * isSelect and isDelSlect flags. updatePayPrice reruns countSelerPrice for every group, and
 * settlement or deletion sends joined goods ids to the API.
 */
package net.eldazo.ypzdw.ui.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.cart.CartAdapter;
import net.eldazo.ypzdw.adapter.cart.CartDelAdapter;
import net.eldazo.ypzdw.temp.CartItem;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.order.OrderSubmitActivity;

/**
 * Several members are public, and both adapters are given a reference to this fragment when they
 * are built in trySetup.
 */
public class CartFragment extends BaseFragment<MainActivity> implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    @IOC(id = R.id.title_right)
    private TextView mTitleRight;
    @IOC(id = R.id.select_img)
    public ImageView selectAllBtn;
    @IOC(id = R.id.del_select_img)
    public ImageView delSelectAllBtn;
    @IOC(id = R.id.total_price)
    private TextView totalPriceIv;
    @IOC(id = R.id.delete_area)
    private LinearLayout mDelBottom;
    @IOC(id = R.id.to_pay_area)
    private LinearLayout mPayBottom;
    @IOC(id = R.id.del_product)
    private FrameLayout delProduct;
    @IOC(id = R.id.clearing_cart)
    private FrameLayout clearingCart;
    @IOC(id = R.id.ex_listView)
    private ExpandableListView mExpandableListView;
    @IOC(id = R.id.swipe_refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @IOC(id = R.id.empty_view)
    private ImageView emptyView;
    @IOC(id = R.id.progress)
    public ProgressBar mProgressBar;
    /**
     * Shown while a settle request is pending; every response and error path of toClearingCart
     * dismisses it.
     */
    private ProgressDialog mClearingDialog;
    /**
     * True while mDelAdapter is attached to the list and the delete bar is showing.
     */
    private boolean isDelMode;//是否为删除
    public boolean isSelectAll;//是否全选
    public boolean isDelSelectAll;//是否删除全选
    /**
     * Assigned once in trySetup and afterwards only cleared and refilled, so both adapters keep
     * seeing the current contents.
     */
    private List<CartItem> mCartItems;//购物车数据源
    private CartAdapter mAdapter;//购物车适配器
    private CartDelAdapter mDelAdapter;//删除适配器
    /**
     * Written by updatePayPrice with the same two-decimal value shown in totalPriceIv.
     */
    private float totalPrice = 0;//结算总价

    /**
     * Arguments are attached only when a non-null bundle is passed.
     */
    public static CartFragment instantiation(Bundle bundle) {
        CartFragment fragment = new CartFragment();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_cart;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        selectAllBtn.setOnClickListener(this);
        delSelectAllBtn.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        delProduct.setOnClickListener(this);
        clearingCart.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_clr);
        mClearingDialog = new ProgressDialog(getActivity());
        mClearingDialog.setMessage(mActivity.getString(R.string.is_settle_cart));
        mCartItems = new ArrayList<CartItem>();
        mAdapter = new CartAdapter(mActivity, this, mCartItems);//购物车
        mDelAdapter = new CartDelAdapter(mActivity, this, mCartItems);//购物车删除适配器
        mExpandableListView.setGroupIndicator(null);//去除箭头
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Returning true consumes group taps, so a group cannot be collapsed by tapping; groups
        // stay open through expandChildView.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        updatePayPrice();
        loadData();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null)
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * On result 1 replaces the list with the parsed cart and re-expands every group; any other
     * result keeps the old items, but the bottom bar and empty view are still updated from the
     * current size.
     */
    private void loadData() {
        mMedicinal.api.getCartList(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {

                // new Handler() uses the looper of the thread running this callback; the indicator
                // is stopped 200 ms later whatever the result code.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 200);
                if (result == 1) {
                    // Collapsing must come before clear, because collapseChildView loops over the
                    // current size; after clear it would collapse nothing.
                    collapseChildView();
                    mCartItems.clear();
                    // A null or empty parse leaves the list empty, and the empty view is then
                    // shown further down.
                    List<CartItem> tempList = JSON.parseArray(data, CartItem.class);
                    if (tempList != null && tempList.size() > 0) {
                        emptyView.setVisibility(View.INVISIBLE);
                        mCartItems.addAll(tempList);
                        expandChildView();
                        // Totals are recalculated here only when items arrived; an empty reply
                        // leaves the label's previous text.
                        updatePayPrice();
                    }
                    mAdapter.notifyDataSetChanged();
                    mDelAdapter.notifyDataSetChanged();
                }
                if (mCartItems.size() > 0)
                    mPayBottom.setVisibility(View.VISIBLE);
                else {
                    mPayBottom.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                // On failure the list is left as it was and setContentShown is not called; only
                // the refresh indicator is stopped, after 2000 ms.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }
    //控制列表展开
    private void expandChildView() {
        for (int i = 0; i < mCartItems.size(); i++) {
            mExpandableListView.expandGroup(i);
        }
    }
    //控制列表收起
    private void collapseChildView() {
        for (int i = 0; i < mCartItems.size(); i++) {
            mExpandableListView.collapseGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                changeCartStatus();
                break;
            case R.id.select_img:
                if (mCartItems.size() == 0) {
                    Tips("当前没有商品哦");
                    return;
                }
                selectOrCancelAll();
                break;
            case R.id.clearing_cart:
                toClearingCart();
                break;
            case R.id.del_select_img:
                if (mCartItems.size() == 0) {
                    Tips("当前没有商品哦");
                    return;
                }
                delSelectOrCancelAll();
                break;
            case R.id.del_product:
                delCartProduct();
                break;
        }
    }
    /**
     * 改变购物车状态
     */
    private void changeCartStatus() {
        if (!isDelMode) {
            if (mCartItems.size() == 0) {
                return;
            }
            isDelMode = true;
            mTitleRight.setText("完成");
            mExpandableListView.setAdapter(mDelAdapter);
            mDelAdapter.notifyDataSetChanged();
            expandChildView();
            mPayBottom.setVisibility(View.INVISIBLE);
            if (mCartItems.size() != 0) {
                mDelBottom.setVisibility(View.VISIBLE);
            }else
                mDelBottom.setVisibility(View.INVISIBLE);

        } else {
            isDelMode = false;
            mTitleRight.setText("编辑");
            mExpandableListView.setAdapter(mAdapter);
            expandChildView();
            mPayBottom.setVisibility(View.VISIBLE);
            mDelBottom.setVisibility(View.INVISIBLE);
            clearDelSelect();
            delSelectAllBtn.setImageResource(R.mipmap.ic_unselect);
            isDelSelectAll = false;
        }
    }

    /**
     * With delete select-all on, the whole cart is cleared through clearCart; otherwise only the
     * flagged goods are sent to delProducts, and nothing is sent when none are flagged.
     */
    private void delCartProduct() {
        if (isDelSelectAll) {
            mMedicinal.api.clearCart(new API.ResponseListener() {
                @Override
                public void onResponse(int result, String msg, String data) {
                    if (result == 1) {
                        mCartItems.clear();
                        isDelSelectAll = false;
                        delSelectAllBtn.setImageResource(R.mipmap.ic_unselect);
                        mDelBottom.setVisibility(View.GONE);
                        mDelAdapter.notifyDataSetChanged();
                        updatePayPrice();
                        isSelectAll = false;
                        selectAllBtn.setImageResource(R.mipmap.ic_unselect);
                        // isDelMode is forced true so the following changeCartStatus takes its
                        // exit branch, reattaching mAdapter and resetting delete flags; that
                        // branch shows the pay bar, so it is hidden again just after.
                        isDelMode = true;
                        changeCartStatus();
                        emptyView.setVisibility(View.VISIBLE);
                        mPayBottom.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    Tips(error);
                }
            });
        } else {
            if (checkIsDelGoodsSelect()) {
                mMedicinal.api.delProducts(getDelGoodsId(), new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        // msg goes to Tips for every result code, not only failures.
                        Tips(msg);
                        if (result == 1) {
                            // Groups are collapsed while the old indices still exist, before any
                            // are removed.
                            collapseChildView();
                            // Walks backwards so removing index i does not shift entries not yet
                            // visited. A flagged group goes as a whole; otherwise only its flagged
                            // goods are removed, and a group left with no goods stays in the list.
                            for (int i = mCartItems.size() - 1; i >= 0; i--) {
                                CartItem mCartItem = mCartItems.get(i);
                                if (mCartItem.isDelSlect) {
                                    mCartItems.remove(i);
                                } else {
                                    for (int j = mCartItem.goods.size() - 1; j >= 0; j--) {
                                        if (mCartItem.goods.get(j).isDelSlect)
                                            mCartItem.goods.remove(j);
                                    }
                                }
                            }
                            clearDelSelect();
                            updatePayPrice();
                        }
                        // The empty view follows the list size even when the delete request
                        // failed.
                        if (mCartItems.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else
                            emptyView.setVisibility(View.INVISIBLE);
                        mDelAdapter.notifyDataSetChanged();
                        expandChildView();
                        LogUtil.i("cart", JSON.toJSON(mCartItems));
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
            } else {
                Tips("您还没有选择商品哦");
            }
        }
    }

    private void toClearingCart() {
        // getGoodsId is built twice, once for the log and once for the request, from the same
        // unchanged flags.
        if (checkIsGoodsSelect()) {
            mClearingDialog.show();
            LogUtil.i("goodsids", getGoodsId());
            mMedicinal.api.getCartSettle(getGoodsId(), new API.ResponseListener() {
                @Override
                public void onResponse(int result, String msg, String data) {
                    if (result == 1) {
                        LogUtil.i("购物车返回数据", data);
                        // The reply is parsed as an array of objects, and only the first element's
                        // totalprice decides the outcome. Zero counts as a failed settlement:
                        // select-all is reset and the cart reloaded.
                        JSONObject[] jsonObjects = JSON.parseObject(data, JSONObject[].class);
                        if (jsonObjects[0].getFloatValue("totalprice") == 0) {
                            Tips("结算失败啦");
                            mClearingDialog.dismiss();
                            isSelectAll = false;
                            selectAllBtn.setImageResource(R.mipmap.ic_unselect);
                            loadData();
                        } else {
                            Intent intent = new Intent();
                            // On success the raw response string is passed on unchanged under the
                            // "data" extra.
                            intent.putExtra("data", data);
                            ToActivity(intent, OrderSubmitActivity.class, false);
                            mClearingDialog.dismiss();
                        }
                    } else {
                        // For other result codes a non-empty msg goes to Tips, and selection is
                        // reset and the cart reloaded, as in the zero-total case.
                        if (!TextUtils.isEmpty(msg))
                            Tips(msg);
                        mClearingDialog.dismiss();
                        isSelectAll = false;
                        selectAllBtn.setImageResource(R.mipmap.ic_unselect);
                        loadData();
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    Tips(error);
                    mClearingDialog.dismiss();
                }
            });
        } else {
            Tips("未选中任何商品或未达到最低发货金额");
        }
    }

    /**
     * Passes straight to the API; the caller's listener receives the response, and nothing in this
     * fragment changes here.
     */
    public void updateCount(int goodsid, int num, API.ResponseListener responseListener) {
        mMedicinal.api.updateProductCount(goodsid, num, responseListener);
    }
    //检测所选的商品
    private boolean checkIsGoodsSelect() {
        boolean isdata = false;
        // The label lets the inner loop's break leave both loops at once.
        L1:for (CartItem item : mCartItems) {
            if (item.isSelect && item.price >= item.minprice) {
                isdata = true;
                break;
            } else if (item.price >= item.minprice) {
                for (CartItem.GoodsEntity good : item.goods) {
                    if (good.isSelect) {
                        isdata = true;
                        break L1;
                    }
                }
            }
        }
        return isdata;
    }
    //检测所选的删除商品
    private boolean checkIsDelGoodsSelect() {
        boolean isdata = false;
        L1:for (CartItem item : mCartItems) {
            if (item.isDelSlect) {
                isdata = true;
                break;
            }
            for (CartItem.GoodsEntity good : item.goods) {
                if (good.isDelSlect) {
                    isdata = true;
                    break L1;
                }
            }
        }
        return isdata;
    }
    /**
     * Joins only goods-level delete flags with "|", e.g. goods 12 and 34 give "12|34" once the
     * trailing separator is cut; a flagged group adds no ids of its own, and the result is empty
     * when nothing is flagged.
     */
    private String getDelGoodsId() {
        StringBuilder builder = new StringBuilder();
        for (CartItem item : mCartItems) {
            for (CartItem.GoodsEntity good : item.goods) {
                if (good.isDelSlect) {
                    builder.append(good.goodsid).append("|");
                }
            }
        }
        String data = builder.toString();
        if (!TextUtils.isEmpty(data)) {
            data = data.substring(0, data.length() - 1);
        }
        return data;
    }

    /**
     * Comma-joins selected goods with status 1, but only from groups that reach minprice and have
     * isdeal and isopen equal to 1, e.g. "12,34".
     */
    private String getGoodsId() {
        StringBuilder builder = new StringBuilder();
        for (CartItem item : mCartItems) {
            if(item.price >= item.minprice && item.isdeal == 1 && item.isopen == 1){
                for (CartItem.GoodsEntity good : item.goods) {
                    if (good.isSelect  && good.status == 1) {
                        builder.append(good.goodsid).append(",");
                    }
                }
            }
        }
        String data = builder.toString();
        if (!TextUtils.isEmpty(data)) {
            data = data.substring(0, data.length() - 1);
        }
        return data;
    }
    /**
     * 清除删除标记项目
     */
    private void clearDelSelect() {
        for (CartItem item : mCartItems) {
            item.isDelSlect = false;
            for (CartItem.GoodsEntity goods : item.goods) {
                goods.isDelSlect = false;
            }
        }
    }
    //全选或取消全选
    private void selectOrCancelAll() {

        if (isSelectAll) {
            isSelectAll = false;
            selectAllBtn.setImageResource(R.mipmap.ic_unselect);
        } else {
            isSelectAll = true;
            selectAllBtn.setImageResource(R.mipmap.ic_select_all);
        }
        for (CartItem cartItem : mCartItems) {
            if (cartItem.isdeal == 1 && cartItem.isopen == 1) {
                cartItem.isSelect = isSelectAll;
                if (!isSelectAll)
                    cartItem.orderPostPrice = 0.00f;
                for (CartItem.GoodsEntity goods : cartItem.goods) {
                    if (goods.status == 1)
                        goods.isSelect = isSelectAll;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        updatePayPrice();
    }

    /**
     * Sets every group and good to the new delete flag whatever their status; prices are not
     * recalculated because delete flags do not affect them.
     */
    private void delSelectOrCancelAll() {
        if (isDelSelectAll) {
            isDelSelectAll = false;
            delSelectAllBtn.setImageResource(R.mipmap.ic_unselect);
        } else {
            isDelSelectAll = true;
            delSelectAllBtn.setImageResource(R.mipmap.ic_select_all);
        }
        for (CartItem cartItem : mCartItems) {
            cartItem.isDelSlect = isDelSelectAll;
            for (CartItem.GoodsEntity goods : cartItem.goods) {
                goods.isDelSlect = isDelSelectAll;
            }
        }
        mDelAdapter.notifyDataSetChanged();


    }

    /**
     * Rebuilds one group's payable price in stages: a sum of selected goods at normal or special
     * price, a percentage discount from promotype 2 events, a cash cut from promotype 1 events,
     * then postage. It writes the rounded price, discountPrice and controlPrice onto the group and
     * sets isAsSpecialPrice on the goods as a side effect.
     */
    public void countSelerPrice(int groupPosition) {
        float price = 0;// 商品总价
        float disCountPrice = 0;// 重叠区商品总价格
        float controlPrice = 0;//控销商品全价
        // Rule amounts are read as percentages, so 100 leaves prices unchanged and 90 multiplies
        // them by 0.9.
        float discountRate = 100;// 满减折扣比例
        float cutPrice = 0;// 减现金
        int discountFlag = 0;// 满减控销或不控销标志
        CartItem cartItem = mCartItems.get(groupPosition);
        for (CartItem.GoodsEntity goods : mCartItems.get(groupPosition).goods) {
            // A good counts only when it is selected, has status 1 and its group has isopen and
            // isdeal equal to 1.
            if (goods.isSelect && cartItem.isopen == 1 && cartItem.isdeal == 1 && goods.status == 1) {
                if (goods.promos.size() == 0) {
                    price += goods.goodsprice * goods.buynum;
                    if (goods.iscontrol == 1)
                        controlPrice += goods.buynum * goods.goodsprice;
                } else {
                    // Every promo entry in the list adds to the sums in turn.
                    for (int i = 0; i < goods.promos.size(); i++) {
                        CartItem.PromosEntity promos = goods.promos.get(i);
                        if (promos.promotype == 1) {//0立即购买  1 特价 2 抢购
                            if (promos.activityinventory == -1 || (promos.activityinventory > 0 && promos.activityinventory >= goods.buynum)) {//活动库存不限或足够
                                // A zero limitnum skips all quota checks and always charges
                                // proprice.
                                if (promos.limitnum != 0) {
                                    // Remaining quota is limitnum minus totalcount: with limit 5
                                    // and 2 already bought, 3 remain, so buynum 4 pays full price
                                    // and buynum 3 pays proprice. When buynum is below minnum,
                                    // nothing is added for this promo.
                                    if (promos.limitnum - promos.totalcount > 0) {
                                        if (goods.buynum >= goods.minnum) {
                                            if (goods.buynum > promos.limitnum - promos.totalcount) {
                                                price += goods.buynum * goods.goodsprice;
                                                if (goods.iscontrol == 1)
                                                    controlPrice += goods.buynum * goods.goodsprice;
                                                goods.isAsSpecialPrice = false;
                                            } else if (goods.buynum <= promos.limitnum - promos.totalcount) {
                                                price += goods.buynum * promos.proprice;
                                                // Special-price amounts are gathered separately so
                                                // the discount step can leave them out of its base
                                                // and add them back unchanged.
                                                disCountPrice += goods.buynum * promos.proprice;
                                                goods.isAsSpecialPrice = true;
                                                if (goods.iscontrol == 1)
                                                    controlPrice += goods.buynum * promos.proprice;
                                            }
                                        }
                                    } else {
                                        price += goods.buynum * goods.goodsprice;
                                        if (goods.iscontrol == 1)
                                            controlPrice += goods.buynum * goods.goodsprice;
                                        goods.isAsSpecialPrice = false;
                                    }
                                } else {
                                    price += goods.buynum * promos.proprice;
                                    disCountPrice += goods.buynum * promos.proprice;
                                    goods.isAsSpecialPrice = true;
                                }
                            } else if (promos.activityinventory == 0 || (promos.activityinventory > 0 && promos.activityinventory < goods.buynum)) {
                                price += goods.buynum * goods.goodsprice;
                                if (goods.iscontrol == 1)
                                    controlPrice += goods.buynum * goods.goodsprice;
                                goods.isAsSpecialPrice = false;
                            }

                        } else if (promos.promotype == 2) {//抢购 限购数量忽略 按照普通计算
                            price += goods.buynum * goods.goodsprice;
                            if (goods.iscontrol == 1)
                                controlPrice += goods.buynum * goods.goodsprice;
                        }
                    }
                }
            }
        }
        float truePrice = 0;
        // With nothing selected, every later step is skipped: the group price becomes 0 and
        // orderPostPrice keeps its old value.
        if (price != 0) {
            // Each rule whose condition is met overwrites discountRate, so the last qualifying
            // rule in list order wins, not the deepest discount.
            for (CartItem.EventsEntity event : cartItem.events) {
                if (event.promotype == 2) {
                    for (CartItem.EventsEntity.RulesEntity rule : event.rules) {
                        // isexcludectr 1 leaves controlled goods out of the base: price 300,
                        // special 50 and controlled 100 give a base of 150.
                        if (event.isexcludectr == 1) {
                            if (price - disCountPrice - controlPrice >= rule.conditionprice) {
                                discountRate = rule.amount;
                                discountFlag = event.isexcludectr;
                            }
                        } else {
                            if (price - disCountPrice >= rule.conditionprice) {
                                discountRate = rule.amount;
                                discountFlag = event.isexcludectr;
                            }
                        }
                    }
                }
            }
            if (discountRate != 0) {
                for (CartItem.GoodsEntity goods : cartItem.goods) {
                    if (discountFlag == 1) {
                        if (!goods.isAsSpecialPrice && goods.iscontrol != 1 && goods.isSelect) {
                            // Rounded to cents per good: 9.99 × 3 at rate 85 is 25.4745, then
                            // 2547.45 is rounded to 2547, giving 25.47.
                            truePrice += Math.round(goods.goodsprice * goods.buynum * (discountRate / 100.0) * 100.0) / 100.0F;
                        }
                    } else {
                        if (!goods.isAsSpecialPrice && goods.isSelect) {
                            truePrice += Math.round(goods.goodsprice * goods.buynum * (discountRate / 100.0) * 100.0) / 100.0F;
                        }
                    }
                }
                // Special-price totals are added back undiscounted; with exclusion, controlled
                // goods are added back at full value too, while without it they were discounted in
                // the loop above.
                if (discountFlag == 1) {
                    truePrice += disCountPrice + controlPrice;
                } else {
                    truePrice += disCountPrice;
                }
            } else {
                truePrice = price;
            }
            // As with the discount, the last matching cash-cut rule wins; its base is the
            // discounted price, minus controlPrice when controlled goods are excluded.
            for (CartItem.EventsEntity event : cartItem.events) {
                if (event.promotype == 1) {
                    for (CartItem.EventsEntity.RulesEntity rule : event.rules) {
                        if (event.isexcludectr == 1) {
                            if (truePrice - controlPrice >= rule.conditionprice) {
                                cutPrice = rule.amount;
                            }
                        } else {
                            if (truePrice >= rule.conditionprice) {
                                cutPrice = rule.amount;
                            }
                        }
                    }
                }
            }
            if (cutPrice != 0) {
                truePrice -= cutPrice;
            }
            // Postage applies only when freepostenable is 0 and a positive threshold exists:
            // threshold 100 with 80 due and postage 10 gives 90, and orderPostPrice becomes 10.
            if (cartItem.freepostenable == 0 && cartItem.freepostamount > 0) {
                if (truePrice < cartItem.freepostamount) {
                    truePrice += cartItem.orderpostamount;
                    cartItem.orderPostPrice = cartItem.orderpostamount;
                } else
                    cartItem.orderPostPrice = 0;
            }
        }
        // Math.round on a float returns an int number of cents, e.g. 90.456 becomes 9046 and then
        // 90.46.
        cartItem.price = Math.round(truePrice * 100) / 100.0F;
        cartItem.discountPrice = Math.round(disCountPrice * 100) / 100.0F;
        cartItem.controlPrice = Math.round(controlPrice * 100) / 100.0F;
    }

    /**
     * Each group is recalculated first and then added only if it is open and dealing and its price
     * without postage reaches minprice: price 90 with postage 10 and minprice 80 counts, because
     * 80 is not below 80.
     */
    public void updatePayPrice() {
        float price = 0.0f;
        for (int i = 0; i < mCartItems.size(); i++) {
            countSelerPrice(i);
            CartItem item = mCartItems.get(i);
            if (item.price - item.orderPostPrice >= item.minprice && item.isdeal == 1 && item.isopen == 1) {
                price += item.price;
            }
        }
        // The rounded int is cast to float before dividing, so the cents survive.
        price = (float)(Math.round(price * 100)) / 100;
        totalPriceIv.setText("¥" + price);
        totalPrice = price;
    }

    /**
     * Clears the select-all flag and icon before reloading, since the reload replaces the items.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        isSelectAll = false;
        selectAllBtn.setImageResource(R.mipmap.ic_unselect);
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        collapseChildView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }, 200);
        mCartItems.clear();
        mAdapter.notifyDataSetChanged();
        mDelAdapter.notifyDataSetChanged();
        isSelectAll = false;
        selectAllBtn.setImageResource(R.mipmap.ic_unselect);
        loadData();
    }

}
