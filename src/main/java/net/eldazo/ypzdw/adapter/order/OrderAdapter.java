/*
 * Binds a list of orders into rows showing the shop, image, code, date, remark, item count and
 * paid price. The close and pay buttons are shown, hidden and labelled from orderstatus, and their
 * click handlers act on whatever label the button carries at click time. Closing goes through a
 * confirmation dialog, then the application's api.closeOrder. On success the status field, set
 * through setStatus, decides whether the order is marked cancelled in place or removed from the
 * shared list before the rows are rebound.
 */
package net.eldazo.ypzdw.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.OrderList;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.dialog.CloseOrderDialog;
import net.eldazo.ypzdw.ui.order.OrderDetailActivity;
import net.eldazo.ypzdw.ui.order.OrderSureGainActivity;
import net.eldazo.ypzdw.ui.order.PayStyle;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

public class OrderAdapter extends BaseAdapter {

    /**
     * The caller's list itself, so a successful close that removes an order also removes it from
     * the caller's list.
     */
    private List<OrderList.RowsEntity> orderLists;
    private int state;
    /**
     * Read only in the close-order response. 0 keeps the closed order as a row with orderstatus
     * -1, and any other value removes it.
     */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public OrderAdapter(Context context, int holderLayout, List<OrderList.RowsEntity> orderLists) {
        super(context, holderLayout, true);
        this.orderLists = orderLists;
        this.state = state;
    }

    @Override
    protected int getCount() {
        return orderLists.size();
    }

    @Override
    protected void onBindHolder(final ViewHolder holder, final int position) {
        final OrderList.RowsEntity order = orderLists.get(position);
        // Shown as shopname(wholesalers).
        holder.holder(R.id.order_item_name, TextView.class).setText(order.shopname + "(" + order.wholesalers + ")");

        ImageUitl.load(order.defaultpic, holder.holder(R.id.order_item_image, SimpleDraweeView.class));
        holder.holder(R.id.order_item_order, TextView.class).setText(order.ordercode);
        holder.holder(R.id.order_item_date, TextView.class).setText(order.orderdate);

        int freepoststatus = order.freepoststatus;
        int islogistics = order.islogistics;
        int orderstatus = order.orderstatus;

        int commentstatus = order.commentstatus;
        int replystatus = order.replystatus;
        int isreceipt = order.isreceipt;

        // A status outside -1 to 6 matches no case, so both buttons keep the visibility and text
        // the holder had from its last binding.
        switch (orderstatus) {
            case -1://已取消
                holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                break;
            // Statuses 0 and 1 are the only ones that show both buttons, labelled 关闭订单 and 付款.
            // Those labels drive the click handlers below.
            case 0:
            case 1:
                holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.VISIBLE);
                holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.VISIBLE);
                holder.holder(R.id.order_item_close, TextView.class).setText("关闭订单");
                holder.holder(R.id.order_item_pay, TextView.class).setText("付款");
                break;
            case 2:
                holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                break;
            case 3:
                holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                break;
            case 4:
                holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                break;
            case 5:
                holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                // Only isreceipt 1 turns the pay button into a visible 确认收货 button. Its handler
                // then opens the receipt screen.
                if (isreceipt == 1) {
                    holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.VISIBLE);
                    holder.holder(R.id.order_item_pay, TextView.class).setText("确认收货");
                } else {
                    holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                }
                break;
            case 6://已完成
                holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                // In every branch both buttons end up GONE. Only the hidden close button's text
                // changes, to 评价 when commentstatus is 1, or 追加评价 when replystatus is 3.
                if (commentstatus == 1) {
                    holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                    holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                    holder.holder(R.id.order_item_close, TextView.class).setText("评价");
                } else {
                    if (replystatus == 3) {
                        holder.holder(R.id.order_item_close, TextView.class).setVisibility(View.GONE);
                        holder.holder(R.id.order_item_pay, TextView.class).setVisibility(View.GONE);
                        holder.holder(R.id.order_item_close, TextView.class).setText("追加评价");
                    }
                }

                break;
        }

        holder.holder(R.id.order_item_state, TextView.class).setText(order.remark);
        // For example, goodsnum 3 gives 共3件商品.
        holder.holder(R.id.order_item_total, TextView.class).setText("共" + order.goodsnum + "件商品");
        // paidinprice is turned into a string and formatted by StringUtil.getDoubleData, then
        // prefixed with ¥.
        holder.holder(R.id.order_item_price, TextView.class).setText("¥" + StringUtil.getDoubleData(order.paidinprice + ""));

        // Opens the order detail screen with the ordercode and orderstatus extras. The fields are
        // read at click time, so an order already marked -1 passes -1.
        holder.holder(R.id.order_item_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderDetailActivity.class);

                String ordercode = order.ordercode;
                int orderstatus = order.orderstatus;
                intent.putExtra("ordercode", ordercode);
                intent.putExtra("orderstatus", orderstatus);
                mContext.startActivity(intent);
            }
        });

        //再次购买 & 付款
        holder.holder(R.id.order_item_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the button's current label as set by the switch. 付款 opens payment,
                // 确认收货 opens receipt confirmation, and 再次购买 does nothing.
                String text = holder.holder(R.id.order_item_pay, TextView.class).getText().toString();
                if ("付款".equals(text)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, PayStyle.class);
                    String ordercode = order.ordercode;
                    // The payment screen receives the order code under the key orders, not
                    // ordercode as the other screens do.
                    intent.putExtra("orders", ordercode);
                    mContext.startActivity(intent);
                } else if ("确认收货".equals(text)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderSureGainActivity.class);
                    String ordercode = order.ordercode;
                    // Passes the status the order has at click time, which is 5 when the switch
                    // labelled this button 确认收货.
                    int orderstatus = order.orderstatus;
                    intent.putExtra("ordercode", ordercode);
                    intent.putExtra("orderstatus", orderstatus);
                    mContext.startActivity(intent);
                } else if ("再次购买".equals(text)) {
                }

            }
        });
        //关闭 & 待评价
        holder.holder(R.id.order_item_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label 关闭订单 triggers an action. 评价 and 追加评价 match branches with no body.
                String text = holder.holder(R.id.order_item_close, TextView.class).getText().toString();
                if ("关闭订单".equals(text)) {

                    // The close request is sent only from the dialog's commit callback, so
                    // dismissing the dialog leaves the order untouched.
                    CloseOrderDialog dialog = new CloseOrderDialog(mContext);
                    dialog.show();
                    dialog.setCommitListener(new CloseOrderDialog.OnCommitListener() {
                        @Override
                        public void call() {
                            String ordercode = order.ordercode;
                            ((Medicinal) mContext.getApplicationContext()).api.closeOrder(ordercode, "", new API.ResponseListener() {
                                @Override
                                public void onResponse(int code, String msg, String data) {
                                    // Code 1 means the close succeeded. With status 0 the row
                                    // stays and is marked -1, so the rebind hides both buttons.
                                    // Otherwise the order's own row is removed, wherever it is
                                    // now.
                                    if (code == 1) {
                                        if (status == 0) {
                                            order.orderstatus = -1;
                                        } else {
                                            orderLists.remove(order);
                                        }
                                        notifyDataSetChanged();
                                        Tips("关闭订单成功！");

                                    } else {
                                        // Any code other than 1 leaves the list unchanged and
                                        // shows the message returned with the response.
                                        Tips(msg);
                                    }
                                }

                                @Override
                                public void onErrorResponse(String error) {
                                    // A failed request leaves the list unchanged and shows the
                                    // error text.
                                    Tips(error);
                                }
                            });
                        }
                    });

                } else if ("评价".equals(text)) {
                } else if ("追加评价".equals(text)) {
                }
            }
        });

        // Tapping the shop name area opens the shop screen, passing salerid as shopId.
        holder.holder(R.id.order_item_name_layout, View.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ShopDetailActivity.class);
                intent.putExtra("shopId", order.salerid);
                mContext.startActivity(intent);
            }
        });


    }


    @Override
    public ViewHolder newHolder(View convertView) {
        // Registers the eleven view ids that onBindHolder later looks up on this holder.
        BaseAdapter.ViewHolder viewHolder = new BaseAdapter.ViewHolder(convertView);
        viewHolder.holder(R.id.order_item_name);
        viewHolder.holder(R.id.order_item_image);
        viewHolder.holder(R.id.order_item_order);
        viewHolder.holder(R.id.order_item_date);
        viewHolder.holder(R.id.order_item_state);
        viewHolder.holder(R.id.order_item_total);
        viewHolder.holder(R.id.order_item_price);
        viewHolder.holder(R.id.order_item_look);
        viewHolder.holder(R.id.order_item_close);
        viewHolder.holder(R.id.order_item_pay);
        viewHolder.holder(R.id.order_item_name_layout);
        return viewHolder;
    }
}
