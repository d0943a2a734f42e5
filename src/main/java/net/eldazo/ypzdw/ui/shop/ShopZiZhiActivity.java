/*
 * Shows one shop's qualification records in a list and opens a record's picture when it is tapped.
 * The shop id comes from the "sids" intent extra and is sent to getShopTitude. The parsed ShopDesc
 * list feeds both the adapter and the tap handler.
 */
package net.eldazo.ypzdw.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.shop.ShopZiZhiAdapter;
import net.eldazo.ypzdw.temp.ShopDesc;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.profile.ImageActivity;

/**
 * 商家资质查看
 */
public class ShopZiZhiActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @IOC(id = R.id.title_back)
    private TableRow mBack;
    @IOC(id = R.id.title_text)
    private TextView mTitle;
    @IOC(id = R.id.zizhi_list)
    private ListView listview;
    @IOC(id = R.id.other_text)
    private View mOtherText;

    private List<ShopDesc> arrayList;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_shop_zizhi;
    }

    @Override
    protected void trySetupData() {
        mTitle.setText(getString(R.string.shop_desc_look_zizhi));
        mOtherText.setVisibility(View.GONE);

        mBack.setOnClickListener(this);
        listview.setOnItemClickListener(this);

        // When the extra is missing, -1 is passed on to the request.
        int sid = getIntent().getIntExtra("sids", -1);

        getData(sid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void getData(int sid) {

        mMedicinal.api.getShopTitude(sid, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    arrayList = JSON.parseArray(data, ShopDesc.class);
                    // An empty or missing list leaves the list view without an adapter, so there
                    // are no rows to tap.
                    if (arrayList != null && arrayList.size() != 0) {
                        ShopZiZhiAdapter adapter = new ShopZiZhiAdapter(ShopZiZhiActivity.this, arrayList);
                        listview.setAdapter(adapter);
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // arrayList is set before the adapter, so any tapped row has a matching entry at index i.
        // The picture opens under a fixed title.
        intent.putExtra("pic", arrayList.get(i).pic);
        intent.putExtra("name", "资质图片");
        ToActivity(intent, ImageActivity.class, false);
    }
}
