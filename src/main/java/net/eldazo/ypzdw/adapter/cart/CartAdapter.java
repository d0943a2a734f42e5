/*
 * Drives the shopping-cart expandable list: each group is one seller's CartItem, and its children
 * are that seller's goods followed by one summary row with the seller's promotion events and
 * total. Row views are recycled through holder objects stored as view tags, so every bind must
 * reset any widget it may have changed on an earlier bind. Tapping a select icon changes isSelect
 * flags on the shared CartItem list, and updatePrice then has the CartFragment recount the seller
 * price, redraw the list and refresh the pay total. Quantity changes go through
 * CartFragment.updateCount, and buynum changes locally only after the server answers with code 1.
 * The fragment's selectAllBtn icon and isSelectAll flag are kept in step with checkSelectAll.
 */
package net.eldazo.ypzdw.adapter.cart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.CartItem;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.widget.CountView;
import net.eldazo.ypzdw.ui.cart.CartFragment;
import net.eldazo.ypzdw.ui.coupon.CouponActivity;
import net.eldazo.ypzdw.ui.dialog.InputCountDialog;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

public class CartAdapter extends BaseExpandableListAdapter {

    /**
     * Child view types returned by getChildType; getChildTypeCount reports 2 so goods rows and
     * summary rows are recycled separately and a convertView always has the holder type its branch
     * expects.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ATTR = 1;
    private LayoutInflater mLayoutInflater;
    /**
     * Same list reference the constructor receives; the adapter changes its items in place
     * (isSelect, buynum, orderPostPrice, gifNum) and reads every row from it by position.
     */
    private List<CartItem> mCartItems;
    /**
     * Fragment used for navigation, the progress bar, server count updates, price recounts and the
     * select-all button state.
     */
    private CartFragment mCartFragment;

    public CartAdapter(Context context, CartFragment cartFragment,
                       List<CartItem> cartItems) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mCartFragment = cartFragment;
        this.mCartItems = cartItems;
    }

    @Override
    public int getGroupCount() {
        // A null list shows as an empty cart rather than throwing.
        return mCartItems == null ? 0 : mCartItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Goods count plus one for the trailing summary row; e.g. 3 goods give 4 children,
        // positions 0 to 2 for goods and 3 for the summary. A null or empty goods list gives 0, so
        // the seller then shows no summary row either.
        int length;
        List<CartItem.GoodsEntity> goods = mCartItems.get(groupPosition).goods;
        if (goods == null) {
            length = 0;
        } else {
            length = goods.size();
            if (length == 0) {
                length = 0;
            } else {
                length++;
            }
        }
        return length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Rows are built straight from mCartItems by position in this adapter's own methods, so
        // this returns null, as does getChild.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // All ids are 0, so they cannot be stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Builds one seller row: select icon, shop and company name, closed or coupon badge,
        // logistics text, free-post tag and the minimum-order shortfall, then attaches the click
        // listeners.
        GroupHolder holder;
        final CartItem cartItem = mCartItems.get(groupPosition);
        // Inflate and look up views only for a new row; recycled rows reuse the GroupHolder kept
        // in the tag.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_cart_group_item, parent, false);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.freePostenable = (TextView) convertView.findViewById(R.id.freepostenable);
            holder.logistics = (TextView) convertView.findViewById(R.id.logistics);
            holder.minPrice = (TextView) convertView.findViewById(R.id.min_price);
            holder.stopOpen = (TextView) convertView.findViewById(R.id.stop_open);
            holder.hasCoupon = (TextView) convertView.findViewById(R.id.has_coupon);
            holder.groupView = (RelativeLayout) convertView.findViewById(R.id.group_view);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        setGroupSelectStatus(holder, cartItem);
        holder.company.setText(cartItem.shopname + "(" + cartItem.companyname + ")");
        // The seller counts as closed if either isopen or isdeal is 0; the coupon badge is then
        // hidden even when has_coupon is 1.
        if (cartItem.isopen == 0 || cartItem.isdeal == 0) {
            //暂停营业
            holder.stopOpen.setVisibility(View.VISIBLE);
            holder.hasCoupon.setVisibility(View.GONE);
        } else {
            holder.stopOpen.setVisibility(View.GONE);
            holder.hasCoupon.setVisibility(View.VISIBLE);
            //有优惠券
            if (cartItem.has_coupon == 1) {
                holder.hasCoupon.setVisibility(View.VISIBLE);
            } else {
                holder.hasCoupon.setVisibility(View.GONE);
            }
        }
        //物流判定
        if (cartItem.islogistics == 1) {
            holder.logistics.setText("统一物流");
        } else {
            holder.logistics.setText("自主物流");
        }
        //包邮否
        if (cartItem.freepostenable == 1) {
            holder.freePostenable.setVisibility(View.VISIBLE);
            holder.freePostenable.setText("包邮");
        } else {
            holder.freePostenable.setVisibility(View.GONE);
        }
        //最低发货金额
        if (cartItem.minprice != 0) {
            if (cartItem.price - cartItem.orderPostPrice < cartItem.minprice && checkGroupHaveChildSelect(groupPosition)) {
                holder.minPrice.setVisibility(View.VISIBLE);
                holder.minPrice.setText(String.format("最低发货金额¥%d,还差¥%.2f", cartItem.minprice, cartItem.minprice - (cartItem.price - cartItem.orderPostPrice)));
            } else {
                holder.minPrice.setVisibility(View.GONE);
            }
        } else {
            holder.minPrice.setVisibility(View.GONE);
        }
        //选择
        final GroupHolder finalHolder = holder;
        holder.selectImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection only works while the seller is open and dealing; otherwise a toast
                // explains the shop is closed.
                if (cartItem.isdeal == 1 && cartItem.isopen == 1) {
                    // Deselecting clears the group flag and its postage, deselects the goods,
                    // recounts the price and always turns select-all off.
                    if (cartItem.isSelect) {
                        cartItem.isSelect = false;
                        mCartItems.get(groupPosition).orderPostPrice=0;
                        changeGroupAllItem(groupPosition, false);
                        updatePrice(groupPosition);
                        mCartFragment.selectAllBtn.setImageResource(R.mipmap.ic_unselect);
                        mCartFragment.isSelectAll = false;
                    } else {
                        // Selecting marks only goods with status 1 (see changeGroupAllItem), so a
                        // group holding out-of-stock goods keeps checkSelectAll false and
                        // select-all stays off.
                        cartItem.isSelect = true;
                        changeGroupAllItem(groupPosition, true);
                        updatePrice(groupPosition);
                        if (checkSelectAll()) {
                            mCartFragment.selectAllBtn.setImageResource(R.mipmap.ic_select_all);
                            mCartFragment.isSelectAll = true;
                        }
                    }
                    setGroupSelectStatus(finalHolder, cartItem);
                } else {
                    Tips("该商家暂停营业啦");
                }
            }
        });
        //商家
        holder.groupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartItem.isdeal == 1 && cartItem.isopen == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", cartItem.salerid);
                    mCartFragment.ToActivity(intent, ShopDetailActivity.class, false);
                }
            }
        });
        //商家优惠券
        holder.hasCoupon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.putExtra("vendor_id", cartItem.salerid);
                mCartFragment.ToActivity(intent, CouponActivity.class, false);
            }
        });
        return convertView;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The position one past the last goods item is the summary row counted in
        // getChildrenCount; with 3 goods, position 3 is TYPE_ATTR and 0 to 2 are TYPE_NORMAL.
        return childPosition == mCartItems.get(groupPosition).goods.size() ? TYPE_ATTR : TYPE_NORMAL;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Branches on row type, so each branch only ever receives a convertView inflated by that
        // same branch.
        int type = getChildType(groupPosition, childPosition);
        if (type == TYPE_NORMAL) {
            final CartItem cartItem = mCartItems.get(groupPosition);
            final CartItem.GoodsEntity goods = mCartItems.get(groupPosition).goods.get(childPosition);
            ChildHolder holder;
            // Recomputed from goods.promos on every bind: specialLimit -1 means the special price
            // has no quantity cap, orinvetory -1 means no activity stock was read, and
            // promotionsPrice 0 means no special price applies.
            int specialLimit = -1;
            int orinvetory = -1;
            float promotionsPrice = 0;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = mLayoutInflater.inflate(R.layout.layout_cart_child_item, parent, false);
                holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
                holder.productImg = (SimpleDraweeView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.company = (TextView) convertView.findViewById(R.id.company);
                holder.specification = (TextView) convertView.findViewById(R.id.specification);
                holder.mCountView = (CountView) convertView.findViewById(R.id.countview);
                holder.unitPrice = (TextView) convertView.findViewById(R.id.price);
                holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
                holder.incremental = (TextView) convertView.findViewById(R.id.incremental);
                holder.giftArea = (LinearLayout) convertView.findViewById(R.id.gift_area);
                holder.giftName = (TextView) convertView.findViewById(R.id.gift_name_tv);
                holder.gift = (TextView) convertView.findViewById(R.id.gift_iv);
                holder.warningArea = (LinearLayout) convertView.findViewById(R.id.warning_area);
                holder.warningCount = (TextView) convertView.findViewById(R.id.warning_count_tv);
                holder.noInventory = (TextView) convertView.findViewById(R.id.no_inventory);
                holder.specialPrice = (ImageView) convertView.findViewById(R.id.special_price);
                holder.toDetail = (LinearLayout) convertView.findViewById(R.id.flag);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            //缺货标签
            if (goods.status == -1 || goods.status == 0) {
                holder.noInventory.setVisibility(View.VISIBLE);
            } else {
                holder.noInventory.setVisibility(View.GONE);
            }
            //CountView初始化
            holder.mCountView.setInitData(goods.buynum / goods.incremental, goods.inventory / goods.incremental, goods.minnum / goods.incremental);
            final ChildHolder finalHolder = holder;
            ImageUitl.load(goods.pic, holder.productImg);
            setChildSelectStatus(holder, goods);
            holder.name.setText(goods.pname);
            holder.company.setText(goods.factory);
            holder.specification.setText(goods.specification + "/" + goods.utils);
            //增量
            if (goods.incremental == 1) {
                holder.incremental.setVisibility(View.GONE);
            } else if (goods.incremental > 1) {
                holder.incremental.setVisibility(View.VISIBLE);
                holder.incremental.setText(" X " + goods.incremental);
            }
            holder.selectImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartItem.isdeal == 1 && cartItem.isopen == 1) {
                        // Deselecting a goods item clears its group's postage and group flag,
                        // recounts, and always turns select-all off.
                        if (goods.isSelect && goods.status == 1) {
                            goods.isSelect = false;
                            mCartItems.get(groupPosition).orderPostPrice=0;
                            updatePrice(groupPosition);
                            cartItem.isSelect = false;
                            mCartFragment.selectAllBtn.setImageResource((R.mipmap.ic_unselect));
                            mCartFragment.isSelectAll = false;
                        } else if (!goods.isSelect && goods.status == 1) {
                            goods.isSelect = true;
                            updatePrice(groupPosition);
                            if (checkGroupSelectAll(groupPosition)) {
                                cartItem.isSelect = true;
                                if (checkSelectAll()) {
                                    mCartFragment.selectAllBtn.setImageResource((R.mipmap.ic_select_all));
                                    mCartFragment.isSelectAll = true;
                                } else {
                                    mCartFragment.selectAllBtn.setImageResource((R.mipmap.ic_unselect));
                                    mCartFragment.isSelectAll = false;
                                }
                            }
                        }
                        setChildSelectStatus(finalHolder, goods);
                        notifyDataSetChanged();
                    } else {
                        Tips("该商家暂停营业啦");
                    }
                }
            });
            // Reset before the promo loop because a recycled row may still show the badge or gift
            // area from another goods item.
            holder.specialPrice.setVisibility(View.INVISIBLE);
            holder.giftArea.setVisibility(View.GONE);
            //买赠和特价判断
            if (goods.promos.size() != 0) {
                for (CartItem.PromosEntity promos : goods.promos) {
                    //买赠活动
                    if (promos.promotype == 2) {
                        // Rules are scanned in order and each one met overwrites gifNum, so the
                        // last rule met wins. Proportional rules give a gift per whole multiple:
                        // rule buynum 10, getnum 1, buying 25 gives 25 / 10 * 1 = 2. Only failing
                        // the first rule resets gifNum to 0.
                        for (int i = 0; i < promos.rules.size(); i++) {
                            CartItem.PromosEntity.PromosRule rules = promos.rules.get(i);
                            if (goods.buynum >= rules.buynum) {
                                if (rules.isbyproportion == 0) {
                                    goods.gifNum = rules.getnum;
                                } else {
                                    goods.gifNum = goods.buynum / rules.buynum * rules.getnum;
                                }
                            } else {
                                if (i == 0) {
                                    goods.gifNum = 0;
                                }
                            }
                        }
                        if (goods.gifNum == 0) {
                            holder.giftArea.setVisibility(View.GONE);
                        } else {
                            holder.giftArea.setVisibility(View.VISIBLE);
                            holder.giftName.setText("买赠");
                            // The gift text names the bought goods item itself, with the computed
                            // gift count.
                            holder.gift.setText("获得赠品:" + goods.pname + " x " + goods.gifNum);
                        }
                    } else if (promos.promotype == 1) {
                        //特价活动
                        holder.specialPrice.setVisibility(View.VISIBLE);
                        // Special-price promo: the badge is shown and its price kept for the price
                        // choice below; limitnum 0 leaves the quantity uncapped.
                        promotionsPrice = promos.proprice;
                        if (promos.limitnum != 0) {
                            // The remaining special-price quota is limitnum minus totalcount, for
                            // example 10 - 4 = 6, and none is left below 0. A value of -1 means the
                            // quantity is not capped.
                            specialLimit = Math.max(promos.limitnum - promos.totalcount, 0);
                            // Activity stock is recorded only for capped promos, so orinvetory
                            // stays -1 for uncapped ones.
                            orinvetory = promos.activityinventory;
                        } else {
                            specialLimit = -1;
                        }
                    }
                }
            }
            // Picks unit and total price. E.g. proprice 8, goodsprice 10, cap 6 with enough
            // activity stock: buynum 5 shows 8 and 40, but buynum 7 shows 10 and 70, the whole
            // quantity at the original price. Activity stock of 0 or below buynum also falls back
            // to the original price.
            if (promotionsPrice != 0) {
                if (specialLimit != -1) {
                    if (orinvetory == -1 || (orinvetory > 0 && orinvetory >= goods.buynum)) {
                        if (goods.buynum > specialLimit) {
                            //超过特价限购数量
                            float price = (float) (Math.round(goods.buynum * goods.goodsprice * 100)) / 100;
                            holder.unitPrice.setText("¥ " + goods.goodsprice);
                            holder.totalPrice.setText("¥ " + price);
                        } else {
                            //没有超过特价限购数量
                            float specialPrice = (float) (Math.round(promotionsPrice * goods.buynum * 100)) / 100;
                            holder.unitPrice.setText("¥ " + promotionsPrice);
                            holder.totalPrice.setText("¥ " + specialPrice);
                        }
                    } else {
                        //库存不足
                        float price = (float) (Math.round(goods.buynum * goods.goodsprice * 100)) / 100;
                        holder.unitPrice.setText("¥ " + goods.goodsprice);
                        holder.totalPrice.setText("¥ " + price);
                    }
                } else {
                    //没有做数量控制
                    float specialPrice = (float) (Math.round(promotionsPrice * goods.buynum * 100)) / 100;
                    holder.unitPrice.setText("¥ " + promotionsPrice);
                    holder.totalPrice.setText("¥ " + specialPrice);
                }
            } else {
                //没有特价活动
                float price = (float) (Math.round(goods.buynum * goods.goodsprice * 100)) / 100;
                holder.unitPrice.setText("¥ " + goods.goodsprice);
                holder.totalPrice.setText("¥ " + price);
            }
            //需要参数
            final int finalSpecialLimit = specialLimit;
            // Each step asks the server to change the quantity by one pack; the progress bar stays
            // visible until either callback runs, and local buynum changes only when the response
            // code is 1.
            holder.mCountView.setOnCountChangeListener(new CountView.OnCountChangeListener() {
                @Override
                public void onDel() {
                    mCartFragment.mProgressBar.setVisibility(View.VISIBLE);
                    mCartFragment.updateCount(goods.goodsid, goods.buynum - goods.incremental, new API.ResponseListener() {
                        @Override
                        public void onResponse(int code, String msg, String data) {
                            if (code == 1) {
                                goods.buynum -= goods.incremental;
                                updatePrice(groupPosition);
                            }
                            mCartFragment.mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            mCartFragment.mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAdd() {
                    mCartFragment.mProgressBar.setVisibility(View.VISIBLE);
                    mCartFragment.updateCount(goods.goodsid, goods.buynum + goods.incremental, new API.ResponseListener() {
                        @Override
                        public void onResponse(int code, String msg, String data) {
                            if (code == 1) {
                                goods.buynum += goods.incremental;
                                // Warns only on the step that lands exactly one past the cap; e.g.
                                // cap 6 with pack 1: going from 6 to 7 warns, 7 to 8 does not.
                                if (finalSpecialLimit != -1 && goods.buynum == finalSpecialLimit + 1) {
                                    //超过特价限购数量，以原价计算
                                    Tips("超过特价限购数量，商品将以原价计算");
                                }
                                updatePrice(groupPosition);
                            } else if (code == 0) {
                                Tips("商品数量修改失败");
                            }
                            mCartFragment.mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            mCartFragment.mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // The count widget can open a dialog to type a pack count directly; it is seeded with
            // the same pack-based values as the CountView.
            holder.mCountView.setOnDialogShowListener(new CountView.OnDialogShowListener() {
                @Override
                public void show() {
                    final InputCountDialog dialog = new InputCountDialog(mCartFragment.mActivity);
                    dialog.show();
                    dialog.setInitData(goods.buynum / goods.incremental, goods.inventory / goods.incremental
                            , goods.minnum / goods.incremental, goods.incremental);
                    dialog.setCommitListener(new InputCountDialog.OnCommitListener() {
                        @Override
                        public void update() {
                            // Sends only a changed count whose total meets the minimum; e.g. pack
                            // 6, minnum 12, entering 3 sends 18, while entering 1 (total 6) sends
                            // nothing. This path shows no progress bar.
                            if (dialog.getBuyNum() != goods.buynum / goods.incremental
                                    && dialog.getBuyNum() * goods.incremental >= goods.minnum) {
                                mCartFragment.updateCount(goods.goodsid, dialog.getBuyNum() * goods.incremental, new API.ResponseListener() {
                                    @Override
                                    public void onResponse(int code, String msg, String data) {
                                        if (code == 1) {
                                            goods.buynum = dialog.getBuyNum() * goods.incremental;
                                            // Unlike onAdd, this warns whenever the new total is
                                            // above the cap, since a typed count can jump past it.
                                            if (finalSpecialLimit != -1 && goods.buynum > finalSpecialLimit) {
                                                //超过特价限购数量，以原价计算
                                                Tips("超过特价限购数量，商品将以原价计算");
                                            }
                                            updatePrice(groupPosition);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(String error) {

                                    }
                                });
                            }
                        }
                    });
                }
            });
            //跳转到商品详情
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("goodsid", goods.goodsid);
                    intent.putExtra("uid", mCartItems.get(groupPosition).salerid);
                    mCartFragment.ToActivity(intent, GoodsBusDetailActivity.class, false);
                }
            };
            holder.productImg.setOnClickListener(onClickListener);
            holder.toDetail.setOnClickListener(onClickListener);
        } else {
            // Summary row: lists the seller's reduction and discount events and the group total.
            final CartItem cartItem = mCartItems.get(groupPosition);
            ChildAttrHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_cart_child_attr_item, parent, false);
                holder = new ChildAttrHolder();
                holder.discountArea = (LinearLayout) convertView.findViewById(R.id.discount_area);
                holder.discount = (TextView) convertView.findViewById(R.id.discount_tv);
                holder.discountName = (TextView) convertView.findViewById(R.id.discount_name_tv);
                holder.saleArea = (LinearLayout) convertView.findViewById(R.id.sale_area);
                holder.sale = (TextView) convertView.findViewById(R.id.sale_iv);
                holder.saleName = (TextView) convertView.findViewById(R.id.sale_name_tv);
                holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
                convertView.setTag(holder);
            } else {
                holder = (ChildAttrHolder) convertView.getTag();
            }
            int size = cartItem.events.size();

            // Both areas are hidden first because the holder may be recycled; an event of each
            // type turns its area back on, and a later event of the same type replaces the text.
            holder.saleArea.setVisibility(View.GONE);
            holder.discountArea.setVisibility(View.GONE);
            if (size != 0) {
                for (CartItem.EventsEntity events : cartItem.events) {
                    if (events.promotype == 1) {
                        holder.saleArea.setVisibility(View.VISIBLE);
                        holder.saleName.setText(events.typename);
                        StringBuilder sb = new StringBuilder();
                        for (CartItem.EventsEntity.RulesEntity rulesEntity : events.rules) {
                            sb.append("购满").append(rulesEntity.conditionprice).append("立减").append(rulesEntity.amount).append(";");
                        }
                        holder.sale.setText(sb.toString());
                    } else if (events.promotype == 2) {
                        holder.discountArea.setVisibility(View.VISIBLE);
                        holder.discountName.setText(events.typename);
                        StringBuilder sb = new StringBuilder();
                        for (CartItem.EventsEntity.RulesEntity rulesEntity : events.rules) {
                            // Discount amounts are stored in tenths; e.g. amount 95 shows as 9.5折.
                            sb.append("购满").append(rulesEntity.conditionprice).append("立享").append(rulesEntity.amount / 10.0).append("折;");
                        }
                        holder.discount.setText(sb.toString());
                    }
                }
            }
            // Recount the seller's price before reading price and orderPostPrice, so the total
            // reflects the current selection; postage is added to the text only when non-zero.
            mCartFragment.countSelerPrice(groupPosition);
            if (cartItem.orderPostPrice == 0) {
                holder.totalPrice.setText("¥" + cartItem.price);
            } else
                holder.totalPrice.setText("¥" + cartItem.price + "(邮费:¥" + cartItem.orderPostPrice + ")");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows take no selection of their own; all taps are handled by listeners on inner views.
        return false;
    }

    /**
     * View cache for a seller row, stored in the row's tag.
     */
    static class GroupHolder {
        ImageView selectImg;
        TextView company;
        TextView freePostenable;
        TextView logistics;
        TextView minPrice;
        TextView stopOpen;
        TextView hasCoupon;
        RelativeLayout groupView;
    }

    /**
     * View cache for a goods row; warningArea and warningCount are looked up but never set by this
     * adapter.
     */
    static class ChildHolder {
        ImageView selectImg;
        SimpleDraweeView productImg;
        TextView name;
        TextView company;
        TextView specification;
        CountView mCountView;
        TextView unitPrice;
        TextView totalPrice;
        TextView incremental;
        LinearLayout giftArea;
        TextView giftName;
        TextView gift;
        LinearLayout warningArea;
        TextView warningCount;
        TextView noInventory;
        ImageView specialPrice;
        LinearLayout toDetail;
    }

    /**
     * View cache for the summary row.
     */
    static class ChildAttrHolder {
        LinearLayout discountArea;
        TextView discount;
        TextView discountName;
        LinearLayout saleArea;
        TextView sale;
        TextView saleName;
        TextView totalPrice;
    }

    /**
     * Icon reflects only the goods flag; callers change the flag first and then call this.
     */
    private void setChildSelectStatus(ChildHolder holder, CartItem.GoodsEntity goods) {
        if (goods.isSelect) {
            holder.selectImg.setImageResource(R.mipmap.ic_select);
        } else {
            holder.selectImg.setImageResource(R.mipmap.ic_unselect);
        }
    }

    private void setGroupSelectStatus(GroupHolder holder, CartItem cartItem) {
        if (cartItem.isSelect) {
            holder.selectImg.setImageResource(R.mipmap.ic_select);
        } else {
            holder.selectImg.setImageResource(R.mipmap.ic_unselect);
        }
    }

    /**
     * True when every goods item in the group is selected, whatever its status; an empty list
     * gives true. Stops at the first unselected item.
     */
    private boolean checkGroupSelectAll(int groupPosition) {
        boolean isSelectAll = true;
        List<CartItem.GoodsEntity> goods = mCartItems.get(groupPosition).goods;
        for (CartItem.GoodsEntity good : goods) {
            if (!good.isSelect) {
                isSelectAll = false;
                return isSelectAll;
            }
        }
        return isSelectAll;
    }

    /**
     * True as soon as one goods item in the group is selected; an empty list gives false.
     */
    private boolean checkGroupHaveChildSelect(int groupPosition) {
        boolean isSelect = false;
        List<CartItem.GoodsEntity> goods = mCartItems.get(groupPosition).goods;
        for (CartItem.GoodsEntity good : goods) {
            if (good.isSelect) {
                isSelect = true;
                return isSelect;
            }
        }
        return isSelect;
    }

    /**
     * Select-all test across every group and every goods item; an empty cart gives true.
     */
    private boolean checkSelectAll() {
        boolean isSelectAll = true;
        for (CartItem cartItem : mCartItems) {
            for (CartItem.GoodsEntity goods : cartItem.goods) {
                if (!goods.isSelect) {
                    isSelectAll = false;
                    return isSelectAll;
                }
            }
        }
        return isSelectAll;
    }

    /**
     * Only goods with status 1 take the new flag, so out-of-stock goods keep their selection as it
     * was. Redraws but does not recount; callers follow with updatePrice.
     */
    private void changeGroupAllItem(int groupPosition, boolean change) {
        for (CartItem.GoodsEntity good : mCartItems.get(groupPosition).goods) {
            if (good.status == 1) {
                good.isSelect = change;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Recounts first so the redraw shows the new seller totals, then updates the fragment's pay
     * total.
     */
    private void updatePrice(int position) {
        mCartFragment.countSelerPrice(position);
        notifyDataSetChanged();
        mCartFragment.updatePayPrice();
    }

    /**
     * Short toast on the fragment's activity; used for the closed-shop and quantity messages.
     */
    public void Tips(String message) {
        Toast.makeText(mCartFragment.mActivity, message, Toast.LENGTH_SHORT).show();
    }
}
