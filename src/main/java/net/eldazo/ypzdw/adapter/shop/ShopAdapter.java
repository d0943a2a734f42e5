/*
 * Binds each shop in a list to a row showing up to three of its products (image, name, price,
 * promo icon), its delivery labels, up to two shop events, a row of level icons and open or closed
 * styling. newHolder prepares the views a row uses, and onBindHolder fills them for one position.
 * Each bind first makes all three product slots visible again, because a recycled row may have had
 * slots hidden. Each bind also attaches a ClickListener. At click time it reads the shop from the
 * same shops list and opens the goods detail screen for the tapped product slot.
 */
package net.eldazo.ypzdw.adapter.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Event;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.temp.Promos;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.LevelUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

/**
 * 企业的适配器
 */

public class ShopAdapter extends BaseAdapter {
    /**
     * Backing list, read both when binding and later when a product slot is clicked, so its
     * positions must stay in step with what was bound.
     */
    private ArrayList<Shop> shops;
    /**
     * Width in pixels of one level icon, converted once from 16dp; together with height it sizes
     * every icon added in onBindHolder.
     */
    private int width;
    private int height;

    /**
     * layout is the row layout handed to the base adapter; shops is kept by reference, so changes
     * to that list show up here.
     */
    public ShopAdapter(Context context, int layout, ArrayList<Shop> shops) {
        super(context, layout, true);
        this.shops = shops;
        // Converting once here keeps the level-icon size fixed for the adapter's life; on a 2x
        // density screen this is roughly 32 by 24 px.
        width = UIUtil.dipToPx(context, 16f);
        height = UIUtil.dipToPx(context, 12f);
    }

    @Override
    protected int getCount() {
        // Row count equals shop count, so shops must not be null.
        return shops.size();
    }

    /**
     * Fills every view of a recycled or new row for one shop; views are set in each branch so
     * nothing stale from an earlier shop survives, except where a case below leaves a view
     * untouched.
     */
    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Shop shop = shops.get(position);
        //设置布局每次要设置为显示，因为之前不够3个项的时候设置为不可见了
        setVisible(holder);

        // goods is used without a null check, so every shop needs a non-null list; its size picks
        // the branch that fills three, two, one or no slots.
        List<Product> products = shop.goods;
        int size = products.size();
        // With three products or more every slot is filled with the first three. Each slot's promo
        // icon is chosen separately by the same rules.
        if (size >= 3) {
            Product product1 = products.get(0);
            Product product2 = products.get(1);
            Product product3 = products.get(2);

            ImageUitl.load(product1.pic, holder.holder(R.id.product_image1, SimpleDraweeView.class));
            ImageUitl.load(product2.pic, holder.holder(R.id.product_image2, SimpleDraweeView.class));
            ImageUitl.load(product3.pic, holder.holder(R.id.product_image3, SimpleDraweeView.class));

            holder.holder(R.id.product_name1, TextView.class).setText(product1.comname);
            holder.holder(R.id.product_name2, TextView.class).setText(product2.comname);
            holder.holder(R.id.product_name3, TextView.class).setText(product3.comname);

            // "%.2f" rounds to two decimals, so a goodsprice of 12.5 shows as "¥ 12.50";
            // String.format uses the default locale, so the decimal separator follows the device.
            holder.holder(R.id.product_price1, TextView.class).setText(String.format("¥ %.2f", product1.goodsprice));
            holder.holder(R.id.product_price2, TextView.class).setText(String.format("¥ %.2f", product2.goodsprice));
            holder.holder(R.id.product_price3, TextView.class).setText(String.format("¥ %.2f", product3.goodsprice));

            List<Promos> promos1 = product1.promogoods;
            List<Promos> promos2 = product2.promogoods;
            List<Promos> promos3 = product3.promogoods;

            // Promo icon rules: no promos hides the icon, exactly one shows the fee icon when its
            // type is 1 and the buy icon otherwise, and exactly two always shows the fee icon. Any
            // larger count leaves the icon view as it was.
            if (promos1 == null || promos1.size() == 0) {
                holder.holder(R.id.product_event1).setVisibility(View.GONE);
            } else if (promos1.size() == 1) {
                Promos promos = promos1.get(0);
                holder.holder(R.id.product_event1).setVisibility(View.VISIBLE);
                if (promos.type == 1) {
                    holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
                } else {
                    holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_buy);
                }
            } else if (promos1.size() == 2) {
                holder.holder(R.id.product_event1).setVisibility(View.VISIBLE);
                holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
            }

            if (promos2 == null || promos2.size() == 0) {
                holder.holder(R.id.product_event2).setVisibility(View.GONE);
            } else if (promos2.size() == 1) {
                Promos promos = promos2.get(0);
                holder.holder(R.id.product_event2).setVisibility(View.VISIBLE);
                if (promos.type == 1) {
                    holder.holder(R.id.product_event2, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
                } else {
                    holder.holder(R.id.product_event2, ImageView.class).setImageResource(R.mipmap.ic_proms_buy);
                }
            } else if (promos2.size() == 2) {
                holder.holder(R.id.product_event2).setVisibility(View.VISIBLE);
                holder.holder(R.id.product_event2, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
            }

            if (promos3 == null || promos3.size() == 0) {
                holder.holder(R.id.product_event3).setVisibility(View.GONE);
            } else if (promos3.size() == 1) {
                Promos promos = promos3.get(0);
                holder.holder(R.id.product_event3).setVisibility(View.VISIBLE);
                if (promos.type == 1) {
                    holder.holder(R.id.product_event3, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
                } else {
                    holder.holder(R.id.product_event3, ImageView.class).setImageResource(R.mipmap.ic_proms_buy);
                }
            } else if (promos3.size() == 2) {
                holder.holder(R.id.product_event3).setVisibility(View.VISIBLE);
                holder.holder(R.id.product_event3, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
            }

        } else if (size == 2) {
            // INVISIBLE rather than GONE, so the empty third slot keeps its space in the layout.
            holder.holder(R.id.product_3).setVisibility(View.INVISIBLE);
            Product product1 = products.get(0);
            Product product2 = products.get(1);

            ImageUitl.load(product1.pic, holder.holder(R.id.product_image1, SimpleDraweeView.class));
            ImageUitl.load(product2.pic, holder.holder(R.id.product_image2, SimpleDraweeView.class));

            holder.holder(R.id.product_name1, TextView.class).setText(product1.comname);
            holder.holder(R.id.product_name2, TextView.class).setText(product2.comname);

            holder.holder(R.id.product_price1, TextView.class).setText(String.format("¥ %.2f", product1.goodsprice));
            holder.holder(R.id.product_price2, TextView.class).setText(String.format("¥ %.2f", product2.goodsprice));

            List<Promos> promos1 = product1.promogoods;
            List<Promos> promos2 = product2.promogoods;
            if (promos1 == null || promos1.size() == 0) {
                holder.holder(R.id.product_event1).setVisibility(View.GONE);
            } else if (promos1.size() == 1) {
                Promos promos = promos1.get(0);
                holder.holder(R.id.product_event1).setVisibility(View.VISIBLE);
                if (promos.type == 1) {
                    holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
                } else {
                    holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_buy);
                }
            } else if (promos1.size() == 2) {
                holder.holder(R.id.product_event1).setVisibility(View.VISIBLE);
                holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
            }

            if (promos2 == null || promos2.size() == 0) {
                holder.holder(R.id.product_event2).setVisibility(View.GONE);
            } else if (promos2.size() == 1) {
                Promos promos = promos2.get(0);
                holder.holder(R.id.product_event2).setVisibility(View.VISIBLE);
                if (promos.type == 1) {
                    holder.holder(R.id.product_event2, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
                } else {
                    holder.holder(R.id.product_event2, ImageView.class).setImageResource(R.mipmap.ic_proms_buy);
                }
            } else if (promos2.size() == 2) {
                holder.holder(R.id.product_event2).setVisibility(View.VISIBLE);
                holder.holder(R.id.product_event2, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
            }

        } else if (size == 1) {
            // Slots 2 and 3 are hidden but keep their space, leaving slot 1 where it sits in a
            // full row.
            holder.holder(R.id.product_2).setVisibility(View.INVISIBLE);
            holder.holder(R.id.product_3).setVisibility(View.INVISIBLE);
            Product product1 = products.get(0);

            ImageUitl.load(product1.pic, holder.holder(R.id.product_image1, SimpleDraweeView.class));
            holder.holder(R.id.product_name1, TextView.class).setText(product1.comname);
            holder.holder(R.id.product_price1, TextView.class).setText(String.format("¥ %.2f", product1.goodsprice));

            List<Promos> promos = product1.promogoods;
            if (promos == null || promos.size() == 0) {
                holder.holder(R.id.product_event1).setVisibility(View.GONE);
            } else if (promos.size() == 1) {
                Promos promo = promos.get(0);
                holder.holder(R.id.product_event1).setVisibility(View.VISIBLE);
                if (promo.type == 1) {
                    holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
                } else {
                    holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_buy);
                }
            } else if (promos.size() == 2) {
                holder.holder(R.id.product_event1).setVisibility(View.VISIBLE);
                holder.holder(R.id.product_event1, ImageView.class).setImageResource(R.mipmap.ic_proms_fee);
            }
        } else if (size == 0) {
            // With no products all three slots are GONE, which collapses the product area;
            // setVisible at the top of the next bind restores them.
            holder.holder(R.id.product_1).setVisibility(View.GONE);
            holder.holder(R.id.product_2).setVisibility(View.GONE);
            holder.holder(R.id.product_3).setVisibility(View.GONE);
        }

        // A logist of 1 shows the unified-logistics label, and any other value shows the self-run
        // logistics label.
        int logist = shop.logist;
        int postage = shop.postage;
        if (logist == 1) {
            holder.holder(R.id.express, TextView.class).setText("统一物流");
        } else {
            holder.holder(R.id.express, TextView.class).setText("自主物流");
        }
        // A postage of 1 shows the free-shipping tag; any other value hides it, so a recycled row
        // never keeps an old tag.
        if (postage == 1) {
            holder.holder(R.id.express_fee).setVisibility(View.VISIBLE);
            holder.holder(R.id.express_fee, TextView.class).setText("包邮");
        } else {
            holder.holder(R.id.express_fee).setVisibility(View.GONE);
        }

        List<Event> events = shop.event;
        // Both event labels are set in every case so a recycled row loses old events; with more
        // than two events only the first two typename values appear.
        if (events == null || events.size() == 0) {
            holder.holder(R.id.shop_event1).setVisibility(View.GONE);
            holder.holder(R.id.shop_event2).setVisibility(View.GONE);
        } else if (events.size() == 1) {
            Event event = events.get(0);
            holder.holder(R.id.shop_event1).setVisibility(View.VISIBLE);
            holder.holder(R.id.shop_event1, TextView.class).setText(event.typename);
            holder.holder(R.id.shop_event2).setVisibility(View.GONE);
        } else if (events.size() >= 2) {
            Event event1 = events.get(0);
            Event event2 = events.get(1);
            holder.holder(R.id.shop_event1).setVisibility(View.VISIBLE);
            holder.holder(R.id.shop_event2).setVisibility(View.VISIBLE);
            holder.holder(R.id.shop_event1, TextView.class).setText(event1.typename);
            holder.holder(R.id.shop_event2, TextView.class).setText(event2.typename);
        }

        // levels[0] is used as the number of icons to add, and levels[1] as the drawable resource
        // each icon shows.
        int[] levels = LevelUtil.levelCount(shop.level);

        LinearLayout linearLayout = holder.holder(R.id.level_layout, LinearLayout.class);
        // Cleared first because the row may be recycled; without this, icons from earlier shops
        // would pile up on each bind.
        linearLayout.removeAllViews();
        for (int i = 0; i < levels[0]; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(levels[1]);
            linearLayout.addView(imageView, lp);
        }


        TextView nameTextView = holder.holder(R.id.shop_name, TextView.class);
        TextView companyTextView = holder.holder(R.id.shop_company, TextView.class);
        companyTextView.setText(String.format("（%s）", shop.company));
        nameTextView.setText(shop.name);
        // A status of 0 shows the status marker, draws the name in the lighter grey and hides the
        // right image; any other status does the reverse of all three.
        if (shop.status == 0) {
            holder.holder(R.id.shop_status).setVisibility(View.VISIBLE);
            nameTextView.setTextColor(Color.parseColor("#919191"));
            holder.holder(R.id.right_image).setVisibility(View.GONE);
        } else {
            holder.holder(R.id.shop_status).setVisibility(View.GONE);
            nameTextView.setTextColor(Color.parseColor("#636363"));
            holder.holder(R.id.right_image).setVisibility(View.VISIBLE);
        }
        // One listener is made per bind and captures this position; it is set on all three slots
        // and resolves the shop only when clicked.
        ClickListener listener = new ClickListener(position);
        holder.holder(R.id.product_1).setOnClickListener(listener);
        holder.holder(R.id.product_2).setOnClickListener(listener);
        holder.holder(R.id.product_3).setOnClickListener(listener);
    }


    /**
     * Opens the goods detail screen for a tapped product slot; it keeps the row position rather
     * than the shop, so the lookup happens at click time.
     */
    class ClickListener implements View.OnClickListener {
        private int position;

        public ClickListener(int position) {
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, GoodsBusDetailActivity.class);
            // The whole shop goes in as an extra (putExtra only accepts it because Shop is
            // Serializable or Parcelable), alongside the chosen goods id.
            Shop shop = shops.get(position);
            intent.putExtra("shop", shop);
            List<Product> products = shop.goods;
            // The clicked slot's id picks product index 0, 1 or 2, and the shop must still hold
            // that many goods, or get throws IndexOutOfBoundsException.
            switch (v.getId()) {
                case R.id.product_1:
                    intent.putExtra("goodsid", products.get(0).gid);
                    break;
                case R.id.product_2:
                    intent.putExtra("goodsid", products.get(1).gid);
                    break;
                case R.id.product_3:
                    intent.putExtra("goodsid", products.get(2).gid);
                    break;
            }
            mContext.startActivity(intent);
        }
    }


    /**
     * Builds the holder for a new row, requesting once each view id that onBindHolder later
     * fetches, and passes the row background drawable to the holder.
     */
    @Override
    public ViewHolder newHolder(View view) {
        ViewHolder holder = new ViewHolder(view, R.drawable.bg_sel_trans_to_bg);
        holder.holder(R.id.shop_name);
        holder.holder(R.id.shop_company);
        holder.holder(R.id.express);
        holder.holder(R.id.express_fee);
        holder.holder(R.id.product_image1);
        holder.holder(R.id.product_image2);
        holder.holder(R.id.product_image3);
        holder.holder(R.id.product_name1);
        holder.holder(R.id.product_name2);
        holder.holder(R.id.product_name3);
        holder.holder(R.id.product_price1);
        holder.holder(R.id.product_price2);
        holder.holder(R.id.product_price3);
        holder.holder(R.id.product_1);
        holder.holder(R.id.product_2);
        holder.holder(R.id.product_3);
        holder.holder(R.id.shop_event1);
        holder.holder(R.id.shop_event2);
        holder.holder(R.id.product_event1);
        holder.holder(R.id.product_event2);
        holder.holder(R.id.product_event3);
        holder.holder(R.id.level_layout);
        holder.holder(R.id.shop_status);
        holder.holder(R.id.right_image);
        return holder;
    }

    /**
     * Undoes the INVISIBLE or GONE that an earlier bind set on this recycled row's slots; it must
     * run before the size branches, which hide slots again as needed.
     */
    private void setVisible(ViewHolder holder) {
        holder.holder(R.id.product_1).setVisibility(View.VISIBLE);
        holder.holder(R.id.product_2).setVisibility(View.VISIBLE);
        holder.holder(R.id.product_3).setVisibility(View.VISIBLE);
    }

}
