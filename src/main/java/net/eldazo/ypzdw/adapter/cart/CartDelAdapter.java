/*
 * Shows cart contents as an expandable list: each group is a shop's CartItem and each child is one
 * of its goods. Rows toggle isDelSlect flags on the shared CartItem and GoodsEntity objects, and
 * each toggle keeps three levels in step: the goods, their group, and the fragment's
 * delSelectAllBtn icon and isDelSelectAll field. Child rows also work out gift counts and show
 * unit and total prices from each item's promotions. The quantity control is only displayed and is
 * set non-clickable.
 */
package net.eldazo.ypzdw.adapter.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.CartItem;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.widget.CountView;
import net.eldazo.ypzdw.ui.cart.CartFragment;

public class CartDelAdapter extends BaseExpandableListAdapter {

    /**
     * Not copied: selection flags and gifNum are written straight into these objects.
     */
    private List<CartItem> mCartItems;
    private LayoutInflater mLayoutInflater;
    /**
     * Used only to reach the fragment's select-all button and its isDelSelectAll field, which each
     * toggle updates.
     */
    private CartFragment mCartFragment;

    public CartDelAdapter(Context mContext, CartFragment mCartFragment, List<CartItem> mCartItems) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mCartFragment = mCartFragment;
        this.mCartItems=mCartItems;
    }

    @Override
    public int getGroupCount() {
        return mCartItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mCartItems.get(groupPosition).goods.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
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
        return false;
    }

    /**
     * Recycles the row through a GroupHolder kept in the view's tag. It then binds the shop name,
     * logistics type and free-shipping badge, plus a fresh click listener bound to this
     * groupPosition.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final CartItem cartItem = mCartItems.get(groupPosition);

        final GroupHolder mHolder;
        if(convertView == null) {
            mHolder = new GroupHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_cart_group_item, parent, false);
            mHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            mHolder.company = (TextView) convertView.findViewById(R.id.company);
            mHolder.freePostenable = (TextView) convertView.findViewById(R.id.freepostenable);
            mHolder.logistics = (TextView) convertView.findViewById(R.id.logistics);
            mHolder.minPrice = (TextView) convertView.findViewById(R.id.min_price);
            convertView.setTag(mHolder);
        } else {
            mHolder= (GroupHolder) convertView.getTag();
        }

        setGroupSelectStatus(mHolder, cartItem);

        mHolder.company.setText(cartItem.shopname+"("+cartItem.companyname+")");
        // An islogistics of 1 shows unified logistics (统一物流); any other value shows self-managed
        // logistics.
        if (cartItem.islogistics == 1) {
            mHolder.logistics.setText("统一物流");
        } else {
            mHolder.logistics.setText("自主物流");
        }
        // The badge is GONE unless freepostenable is 1, and is set VISIBLE explicitly because a
        // recycled view may have hidden it.
        if(cartItem.freepostenable==1){
            mHolder.freePostenable.setVisibility(View.VISIBLE);
            mHolder.freePostenable.setText("包邮");
        }else {
            mHolder.freePostenable.setVisibility(View.GONE);
        }
        mHolder.selectImg.setOnClickListener(new View.OnClickListener() {
            // Toggling a group sets all its goods to the same state. Unselecting always clears the
            // select-all state. Selecting sets it only when checkSelectAll finds every goods
            // selected, and otherwise leaves the button as it was.
            @Override
            public void onClick(View v) {
                if(cartItem.isDelSlect){
                    cartItem.isDelSlect =false;
                    changeGroupAllItem(groupPosition, false);
                    mCartFragment.delSelectAllBtn.setImageResource(R.mipmap.ic_unselect);
                    mCartFragment.isDelSelectAll =false;
                }else {
                    cartItem.isDelSlect =true;
                    changeGroupAllItem(groupPosition, true);
                    if(checkSelectAll()) {
                        mCartFragment.delSelectAllBtn.setImageResource(R.mipmap.ic_select_all);
                        mCartFragment.isDelSelectAll =true;
                    }
                }
                // changeGroupAllItem has already notified the list; this also updates the icon on
                // the holder at hand right away.
                setGroupSelectStatus(mHolder, cartItem);
            }
        });
        return convertView;
    }

    /**
     * Recycles the row through a ChildHolder, then binds quantity, image, text, gift count and
     * price for one goods. The price depends on the promotions loop below.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CartItem.GoodsEntity goods = mCartItems.get(groupPosition).goods.get(childPosition);

        final ChildHolder mHolder;
        if(convertView == null) {
            mHolder = new ChildHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_cart_child_item, parent, false);
            mHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            mHolder.productImg = (SimpleDraweeView) convertView.findViewById(R.id.img);
            mHolder.name = (TextView) convertView.findViewById(R.id.name);
            mHolder.company = (TextView) convertView.findViewById(R.id.company);
            mHolder.specification = (TextView) convertView.findViewById(R.id.specification);
            mHolder.mCountView = (CountView) convertView.findViewById(R.id.countview);
            mHolder.unitPrice = (TextView) convertView.findViewById(R.id.price);
            mHolder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
            mHolder.incremental = (TextView) convertView.findViewById(R.id.incremental);
            convertView.setTag(mHolder);
        } else {
            mHolder= (ChildHolder) convertView.getTag();
        }
        // Counts are shown in units of incremental using integer division: buynum 12 with
        // incremental 5 shows 2, and inventory 23 gives a maximum of 4.
        mHolder.mCountView.setInitData(goods.buynum/goods.incremental, goods.inventory/goods.incremental);
        mHolder.mCountView.setClickable(false);
        ImageUitl.load(goods.pic, mHolder.productImg);

        setChildSelectStatus(mHolder, goods);

        mHolder.name.setText(goods.pname);
        mHolder.company.setText(goods.factory);
        mHolder.specification.setText(goods.specification+"/"+goods.utils);
        // An incremental of 1 hides the multiplier label; a value above 1 shows it, for example "
        // X 5".
        if(goods.incremental==1){
            mHolder.incremental.setVisibility(View.GONE);
        }else if(goods.incremental>1){
            mHolder.incremental.setVisibility(View.VISIBLE);
            mHolder.incremental.setText(" X "+goods.incremental);
        }

        // A proprice of 0 means no special price applies, and a limitNum of -1 means no purchase
        // limit. Each type-1 promotion overwrites both, so when there are several, the last one
        // wins.
        float proprice = 0;
        int limitNum =-1;
        //促销
        for (CartItem.PromosEntity promos : goods.promos) {
            // 1是特价，2是购买一定数量送赠品
            if(promos.promotype ==2){
                // Rules are checked in order, and each rule that is met overwrites gifNum, so the
                // last met rule counts. Example: buynum 25 with a proportional rule of buynum 10
                // and getnum 1 gives (25/10)*1 = 2; a non-proportional rule gives exactly getnum.
                for(int i=0;i<promos.rules.size();i++){
                    CartItem.PromosEntity.PromosRule rules = promos.rules.get(i);
                    //购买数量 达到 促销规定的数量，gifNum要=赠品数量
                    if(goods.buynum>=rules.buynum){
                        //按比例？
                        if(rules.isbyproportion==0){
                            //单纯送的
                            goods.gifNum =rules.getnum;
                        }else{
                            //按比例的
                            goods.gifNum =(goods.buynum/rules.buynum)*rules.getnum;
                        }
                    }else{
                        // gifNum is reset to 0 only when the first rule is unmet; a later unmet
                        // rule leaves whatever an earlier rule set.
                        if(i==0){
                            //不能获得赠品
                            goods.gifNum =0;
                        }

                    }
                }
            }else if(promos.promotype ==1){
                proprice = promos.proprice;
                if(promos.limitnum!=0){
                    // Remaining quota: limitnum 10 minus totalcount 7 leaves 3, and none is left
                    // below 0. A limitnum of 0 means unlimited.
                    limitNum=Math.max(promos.limitnum-promos.totalcount, 0);
                }else{
                    limitNum=-1;
                }

            }
        }


        // There are three price cases: a special price within the remaining quota, a special price
        // with no limit, or the normal goodsprice. Example: limitNum 3 with buynum 5 exceeds the
        // quota, so all 5 are priced at goodsprice rather than split 3 and 2.
        if(proprice!=0){
            //-1表示不限购
            if (limitNum !=-1) {
                if (goods.buynum>limitNum) {
                    //buynum大于限购剩余次数，价格就是原价，不能享受促销价
                    float unitPrice = goods.goodsprice;
                    //四舍五入，保留2位小数
                    float totalPrice = Math.round(unitPrice * goods.buynum * 100) / 100.0F;
                    mHolder.unitPrice.setText("¥ " + unitPrice);
                    mHolder.totalPrice.setText("¥ " + totalPrice);
                } else {
                    float unitPrice = proprice;
                    float totalPrice = Math.round(unitPrice * goods.buynum * 100) / 100.0F;
                    mHolder.unitPrice.setText("¥ " + unitPrice);
                    mHolder.totalPrice.setText("¥ " + totalPrice);
                }
            } else {
                float unitPrice = proprice;
                float totalPrice = Math.round(unitPrice * goods.buynum*100) / 100.0F;
                mHolder.unitPrice.setText("¥ " + unitPrice);
                mHolder.totalPrice.setText("¥ " + totalPrice);
            }
        }else{
            //无特价
            float unitPrice = goods.goodsprice;
            float totalPrice = Math.round(unitPrice * goods.buynum*100) / 100.0F;
            mHolder.unitPrice.setText("¥ " + unitPrice);
            mHolder.totalPrice.setText("¥ " + totalPrice);
        }


        mHolder.selectImg.setOnClickListener(new View.OnClickListener() {
            // Unselecting a goods always clears its group's flag and the select-all state.
            // Selecting marks the group only when checkGroupSelectAll finds all its goods
            // selected, and sets the select-all icon and field from checkSelectAll either way.
            @Override
            public void onClick(View v) {
                if(goods.isDelSlect){
                    goods.isDelSlect =false;
                    mCartItems.get(groupPosition).isDelSlect =false;
                    mCartFragment.delSelectAllBtn.setImageResource(R.mipmap.ic_unselect);
                    mCartFragment.isDelSelectAll =false;
                }else {
                    goods.isDelSlect =true;
                    if(checkGroupSelectAll(groupPosition)) {
                        mCartItems.get(groupPosition).isDelSlect =true;
                    }
                    if(checkSelectAll()) {
                        mCartFragment.delSelectAllBtn.setImageResource(R.mipmap.ic_select_all);
                        mCartFragment.isDelSelectAll =true;
                    }else {
                        mCartFragment.delSelectAllBtn.setImageResource(R.mipmap.ic_unselect);
                        mCartFragment.isDelSelectAll =false;
                    }
                }

                setChildSelectStatus(mHolder, goods);
                // Redraws all rows so that the group icon, which this listener cannot reach
                // directly, shows the new group flag.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Child clicks are handled by the select icon's own listener rather than by list item
     * selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches a group row's views in its tag so findViewById runs only when a row is first
     * inflated.
     */
    static class GroupHolder{
        TextView company, freePostenable, logistics, minPrice;
        ImageView selectImg;
    }

    /**
     * Same caching, for child rows.
     */
    static class ChildHolder{
        ImageView selectImg;
        SimpleDraweeView productImg;
        TextView name, specification, totalPrice, unitPrice, company, incremental;
        CountView mCountView;
    }

    /**
     * 设置子item选中状态
     * */
    private void setChildSelectStatus(ChildHolder holder, CartItem.GoodsEntity goods) {
        // Both branches set the icon, so a recycled view never keeps the previous row's state.
        if(goods.isDelSlect){
            holder.selectImg.setImageResource(R.mipmap.ic_select);
        }else {
            holder.selectImg.setImageResource(R.mipmap.ic_unselect);
        }
    }

    /**
     * 设置组item选中状态
     * */
    private void setGroupSelectStatus(GroupHolder holder, CartItem cartItem) {
        if(cartItem.isDelSlect){
            holder.selectImg.setImageResource(R.mipmap.ic_select);
        }else {
            holder.selectImg.setImageResource(R.mipmap.ic_unselect);
        }
    }

    /**
     * 检查组中所有的商品是否处于全选状态
     * false 未全选，true 全选
     * **/
    private boolean checkGroupSelectAll(int groupPosition) {
        // An empty goods list returns true, so a group with no goods counts as fully selected.
        List<CartItem.GoodsEntity> goods = mCartItems.get(groupPosition).goods;
        for(CartItem.GoodsEntity goods1 : goods) {
            if(!goods1.isDelSlect) {
                return false;
            }
        }
        return true;
    }

    /**
     * 底部全选检测
     */
    private boolean checkSelectAll() {
        // Checks the goods rather than the group flags and stops at the first unselected one. An
        // empty cart, or one whose groups have no goods, returns true.
        for(CartItem cartItem : mCartItems) {
            for(CartItem.GoodsEntity goods : cartItem.goods){
                if(!goods.isDelSlect){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 设置组内全选
     * @param groupPosition 组位置
     * @param isItemSelect item是否选中
     */
    private void changeGroupAllItem(int groupPosition, boolean isItemSelect) {
        // Writes the flag on every goods in the group, then notifies so their rows redraw; the
        // caller sets the group flag itself.
        List<CartItem.GoodsEntity> goods = mCartItems.get(groupPosition).goods;
        for (CartItem.GoodsEntity good : goods) {
            good.isDelSlect = isItemSelect;
        }
        notifyDataSetChanged();
    }
}
