/*
 * Binds editable shipping-address rows and runs each row's actions. Setting a default and deleting
 * both go through the api object on the Medicinal application. The local list changes only when
 * the callback reports errorcode 1; any other code, or a network error, just shows its message
 * through Tips. Editing opens AddAddrActivity with the address fields as extras. The adapter keeps
 * the caller's list reference, so its changes also show in that list.
 */
package net.eldazo.ypzdw.adapter.address;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.ui.address.AddAddrActivity;

/**
 * 收货地址适配器
 */
public class ManagerAddrAdapter extends BaseAdapter {

    private List<Product> addressList;

    public ManagerAddrAdapter(Context context, int layout, List<Product> addressList) {
        super(context, layout);
        this.addressList = addressList;
    }

    @Override
    protected int getCount() {
        return addressList.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, final int position) {
        final Product address = addressList.get(position);

        //收货人
        holder.holder(R.id.addr_list_name, TextView.class).setText(address.uname);
        //电话
        holder.holder(R.id.addr_list_phone, TextView.class).setText(address.phone);
        //收货地址
        holder.holder(R.id.addr_list_addr, TextView.class).setText(address.areaname);

        //1=默认
        int isDefault = address.isdefault;
        // The default row's box is checked and disabled, so only non-default rows can send a
        // set-default request; the else branch re-enables the box because holders are reused.
        if (isDefault == 1) {
            holder.holder(R.id.addr_list_check, CheckBox.class).setChecked(true);
            holder.holder(R.id.addr_list_check, CheckBox.class).setEnabled(false);
        } else {
            holder.holder(R.id.addr_list_check, CheckBox.class).setChecked(false);
            holder.holder(R.id.addr_list_check, CheckBox.class).setEnabled(true);
        }

        //设为默认地址
        holder.holder(R.id.addr_list_check).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The listener captures this row's address object, so the id sent is that of the
                // item bound here, not whatever now sits at this position.
                int addrId = address.id;
                ((Medicinal) mContext.getApplicationContext()).api.setDefaultAddr(addrId, new API.ResponseListener() {
                    @Override
                    public void onResponse(int errorcode, String errormsg, String data) {
                        if (errorcode == 1) {
                            // Clears the flag on every entry before marking this one, so
                            // afterwards only this address is default in the list.
                            for (int i = 0; i < addressList.size(); i++) {
                                if (addressList.get(i).isdefault == 1) {
                                    addressList.get(i).isdefault = 0;
                                }
                            }
                            address.isdefault = 1;
                            // Rebinding all rows redraws the boxes, checking and disabling the new
                            // default and re-enabling the old one.
                            notifyDataSetChanged();
                            Tips("设置默认地址成功！");
                        } else {
                            Tips(errormsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        // A network-level failure only shows the message; the list and boxes stay
                        // as they were.
                        Tips(error);
                    }
                });
            }

        });

        //删除收货地址
        holder.holder(R.id.addr_list_del).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int addrId = address.id;
                ((Medicinal) mContext.getApplicationContext()).api.delAddress(addrId, new API.ResponseListener() {
                    @Override
                    public void onResponse(int errorcode, String errormsg, String data) {
                        if (errorcode == 1) {
                            // Removes this row's address itself, not a position that an earlier
                            // removal may have moved, and only after the server confirms with 1.
                            addressList.remove(address);
                            notifyDataSetChanged();
                            Tips("删除地址成功！");
                        } else {
                            Tips(errormsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
            }
        });

        //编辑收货地址
        holder.holder(R.id.addr_list_editor).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent toAddBcAddr = new Intent();
                // Opens AddAddrActivity with status 2 and this row's fields as extras; nothing in
                // this adapter changes the list when editing.
                toAddBcAddr.setClass(mContext, AddAddrActivity.class);
                toAddBcAddr.putExtra("status",2);
                toAddBcAddr.putExtra("id", address.id);
                toAddBcAddr.putExtra("name", address.uname);
                toAddBcAddr.putExtra("phone", address.phone);
                toAddBcAddr.putExtra("area", address.area);
                toAddBcAddr.putExtra("areaName", address.address);
                toAddBcAddr.putExtra("isdefault",address.isdefault);
                mContext.startActivity(toAddBcAddr);
            }
        });
    }

    @Override
    public ViewHolder newHolder(View parentView) {
        // Registers every view id that onBindHolder reads, including the three buttons that get
        // click listeners.
        ViewHolder holder = new ViewHolder(parentView);
        holder.holder(R.id.addr_list_name);
        holder.holder(R.id.addr_list_phone);
        holder.holder(R.id.addr_list_addr);
        holder.holder(R.id.addr_list_check);
        holder.holder(R.id.addr_list_del);
        holder.holder(R.id.addr_list_editor);
        return holder;

    }

}
