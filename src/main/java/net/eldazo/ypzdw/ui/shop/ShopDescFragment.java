/*
 * Loads one shop's profile by id, fills the detail views with it and handles three taps: collect,
 * ShopZiZhiActivity and phone dial. trySetup reads the id from the "ids" argument into sid, which
 * getData and each click case reuse. getData fetches the shop, parses the response as a JSON array
 * and shows only its first element. The phone tap reads the number back from the text view that
 * getData filled, so it depends on that load having finished.
 */
package net.eldazo.ypzdw.ui.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.ShopDesc;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseFragment;

public class ShopDescFragment extends BaseFragment<ShopDescActivity> implements View.OnClickListener {

    @IOC(id = R.id.shop_desc_icon)
    private SimpleDraweeView icon;
    @IOC(id = R.id.shop_desc_factory)
    private TextView factory;
    @IOC(id = R.id.shop_desc_assess)
    private TextView assess;
    @IOC(id = R.id.shop_desc_goods_zhiliang_icon)
    private TextView goodsZhiLiangIcon;
    @IOC(id = R.id.shop_desc_goods_zhiliang)
    private TextView goodsZhiLiang;
    @IOC(id = R.id.shop_desc_service_zhiliang_icon)
    private TextView serviceZhiLiangIcon;
    @IOC(id = R.id.shop_desc_service_zhiliang)
    private TextView serviceZhiLiang;
    @IOC(id = R.id.shop_desc_wuliu_zhiliang_icon)
    private TextView wuliuZhiLiangIcon;
    @IOC(id = R.id.shop_desc_wuliu_zhiliang)
    private TextView wuliuZhiLiang;
    @IOC(id = R.id.shop_desc_factory_1)
    private TextView factory1;
    @IOC(id = R.id.shop_desc_name)
    private TextView name;
    @IOC(id = R.id.shop_desc_phone)
    private TextView phone;
    @IOC(id = R.id.shop_desc_address)
    private TextView address;
    @IOC(id = R.id.shop_desc_desc)
    private TextView desc;

    @IOC(id = R.id.shop_desc_collect)
    private View collect;
    @IOC(id = R.id.shop_desc_zizhi)
    private View zizhi;
    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_shop_desc;
    }

    /**
     * Set once in trySetup before getData runs; each click that refers to this shop reads it from
     * here.
     */
    private int sid;

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        collect.setOnClickListener(this);
        zizhi.setOnClickListener(this);
        phone.setOnClickListener(this);

        // getInt returns 0 when "ids" is absent; ShopDescActivity always puts it, with -1 when its
        // own extra was missing.
        sid = getArguments().getInt("ids");
        getData(sid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shop_desc_collect:
                // Only notification 1 counts as success; any other code shows the server's msg
                // instead.
                mMedicinal.api.collectShop(sid, new API.ResponseListener() {
                    @Override
                    public void onResponse(int notification, String msg, String response) {
                        if (notification == 1){
                            Tips("收藏成功");
                        }else {
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String msg) {
                        Tips(msg);
                    }
                });
                break;
            case R.id.shop_desc_zizhi:
                Intent intent = new Intent();
                // Passes the same id on under the key "sids".
                intent.putExtra("sids",sid);
                ToActivity(intent,ShopZiZhiActivity.class,false);
                break;
            case R.id.shop_desc_phone:
                // The number comes from the phone view, so it stays empty until getData has filled
                // it. An empty value, or one that fails StringUtil.isMobilePhone, stops with a tip
                // before any intent is built.
                String phones = phone.getText().toString().trim();
                if (StringUtil.isEmpty(phones)){
                    Tips("暂无电话，请联系网站客服");
                    return;
                }
                if (!StringUtil.isMobilePhone(phones)){
                    Tips("电话有误，请联系网站客服");
                    return;
                }
                // The DIAL action only opens the dialer with the number filled in; the user still
                // has to place the call.
                Intent phoneIntent =   new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + phones));
                startActivity(phoneIntent);   //启动
                break;

        }

    }

    private void getData(int sid){
        mMedicinal.api.getShopDesc(sid, new API.ResponseListener() {
            @Override
            public void onResponse(int notification, String msg, String response) {
                if (notification == 1){
                    // A null or empty list gives a null shopDesc and returns early, which also
                    // skips the setContentShown(true) call below.
                    List<ShopDesc> shopDescList = JSON.parseArray(response,ShopDesc.class);
                    ShopDesc shopDesc = shopDescList == null || shopDescList.isEmpty() ? null : shopDescList.get(0);
                    if (shopDesc == null)return;
                    ImageUitl.load(shopDesc.icon,icon);
                    factory.setText(shopDesc.shopname);
                    // bestpersent is shown as it is, with a percent sign added; for example, 98
                    // becomes "好评率：98%".
                    assess.setText("好评率："+shopDesc.bestpersent+"%");
                    // Each score is rated against 5. Below 5 gives "低", above 5 gives "高". Exactly
                    // 5 gives "中" here but "平" for the two scores below. For example, 4.9 gives
                    // "低" and 5.0 gives "中".
                    if (shopDesc.goodsquality < 5){
                        goodsZhiLiangIcon.setText("低");
                    }else if (shopDesc.goodsquality > 5){
                        goodsZhiLiangIcon.setText("高");
                    }else {
                        goodsZhiLiangIcon.setText("中");
                    }
                    // %.1f rounds to one decimal, while the rating above uses the raw value; for
                    // example, 4.96 shows as 5.0 but is still rated "低".
                    goodsZhiLiang.setText(String.format("商品质量 %.1f",shopDesc.goodsquality));
                    if (shopDesc.servicequality < 5){
                        serviceZhiLiangIcon.setText("低");
                    }else if (shopDesc.servicequality > 5){
                        serviceZhiLiangIcon.setText("高");
                    }else {
                        serviceZhiLiangIcon.setText("平");
                    }
                    serviceZhiLiang.setText(String.format("服务质量%.1f",shopDesc.servicequality));
                    if (shopDesc.logisticsdelivery < 5){
                        wuliuZhiLiangIcon.setText("低");
                    }else if (shopDesc.logisticsdelivery > 5){
                        wuliuZhiLiangIcon.setText("高");
                    }else {
                        wuliuZhiLiangIcon.setText("平");
                    }
                    wuliuZhiLiang.setText(String.format("物流质量%.1f",shopDesc.logisticsdelivery));
                    factory1.setText(shopDesc.companyname);
                    name.setText(shopDesc.linkman);
                    phone.setText(shopDesc.phone);
                    address.setText(shopDesc.address);
                    desc.setText(shopDesc.intro);
                }else {
                    Tips(msg);
                }
                // Runs for both notification outcomes, and the error callback does the same, so
                // the content is shown whether or not the data loaded.
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String msg) {
                Tips(msg);
                setContentShown(true);
            }
        });
    }
}
