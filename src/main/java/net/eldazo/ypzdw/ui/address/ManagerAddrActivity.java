/*
 * Lists the user's saved addresses and, when started with "ischeck" 1, works as a picker that
 * returns an address to its caller. The list is fetched again in every onResume, so an address
 * added in AddAddrActivity appears once that screen finishes. The name, phone, address and attrid
 * extras describe the caller's current choice and are handed back when the user leaves through the
 * back button.
 */
package net.eldazo.ypzdw.ui.address;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.address.ManagerAddrAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseActivity;

public class ManagerAddrActivity extends BaseActivity implements net.eldazo.ypzdw.tool.widget.RecyclerView.ItemClickListener {

    @IOC(id = R.id.title_text)
    private TextView mTitle;
    @IOC(id = R.id.title_back)
    private TableRow mBack;
    @IOC(id = R.id.other_text)
    private View mOtherText;

    @IOC(id = R.id.address_list_add)
    private View mAdd;

    @IOC(id = R.id.address_list_layout)
    private View mAddressLayout;
    @IOC(id = R.id.address_listview)
    private RecyclerView mListView;

    @IOC(id = R.id.address_no_address)
    private View mNoAddress;
    @IOC(id = R.id.address_no_address_add)
    private View mNoAddressAdd;

    /**
     * Stays null until the first successful fetch; the back handler checks for null, but item
     * clicks only come from an adapter built after a fetch.
     */
    private List<Product> arrayList;
    private int isCheck;

    private String name;
    private String phone;
    private String address;
    private int attrid;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_manager_addr;
    }

    @Override
    protected void trySetupData() {

        mTitle.setText(getString(R.string.manager_address));

        mOtherText.setVisibility(View.GONE);
        // 0 (the default) is plain management mode; 1 makes item taps and back return a result.
        isCheck = getIntent().getIntExtra("ischeck", 0);
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        address = getIntent().getStringExtra("address");
        attrid = getIntent().getIntExtra("attrid", -1);

        mBack.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mNoAddressAdd.setOnClickListener(this);

        // Hidden until a fetch reports an empty list.
        mNoAddress.setVisibility(View.GONE);
        mListView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 获取地址列表
         */
        mMedicinal.api.getAddressList(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    // Parses the data as Product records and builds a new adapter on every resume.
                    // A null or empty list swaps the list layout for the empty view.
                    arrayList = JSON.parseArray(data, Product.class);
                    if (arrayList == null || arrayList.size() == 0) {
                        mNoAddress.setVisibility(View.VISIBLE);
                        mAddressLayout.setVisibility(View.GONE);
                    } else {
                        mNoAddress.setVisibility(View.GONE);
                        mAddressLayout.setVisibility(View.VISIBLE);
                        ManagerAddrAdapter adapter = new ManagerAddrAdapter(ManagerAddrActivity.this, R.layout.addr_list_item, arrayList);
                        adapter.setItemClickListener(ManagerAddrActivity.this);
                        mListView.setAdapter(adapter);
                    }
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

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_back:
                // In picker mode, back finishes without a result when the caller passed no name or
                // the list is empty. Otherwise it returns the caller's original choice with
                // RESULT_OK under the same keys an item tap uses.
                if (isCheck == 1) {
                    if (StringUtil.isEmpty(name) && (arrayList != null && arrayList.size() != 0)) {
                        finish();
                    } else if (arrayList == null || arrayList.size() == 0) {
                        finish();
                    } else {
                        Intent intent1 = new Intent();
                        intent1.putExtra("id", attrid);
                        intent1.putExtra("name", name);
                        intent1.putExtra("phone", phone);
                        intent1.putExtra("areaname", address);
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.address_no_address_add:
            case R.id.address_list_add:
                intent = new Intent();
                // Opens AddAddrActivity in add mode; that screen finishes after a successful save,
                // and onResume here then reloads the list.
                intent.putExtra("status", 1);//1=添加，2=编辑
                ToActivity(intent, AddAddrActivity.class, false);
                break;
        }
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {

        // Only picker mode reacts to taps: the tapped address's id, name, phone and area text go
        // back with RESULT_OK and the screen closes.
        if (isCheck == 1) {
            Intent intent = null;
            arrayList.get(position);
            intent = new Intent();
            intent.putExtra("id", arrayList.get(position).id);
            intent.putExtra("name", arrayList.get(position).uname);
            intent.putExtra("phone", arrayList.get(position).phone);
            intent.putExtra("areaname", arrayList.get(position).areaname);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
