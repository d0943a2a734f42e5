/*
 * Shows one seller's offer for a goods item. It reads "goodsid" and an optional serialized "shop"
 * from the host activity's intent, fetches the goods detail, and fills the carousel, price, stock,
 * spec and intro views from the first returned product. Shop details come either from that intent
 * Shop or from a second request keyed by the "uid" extra, and both paths end in setShop. The
 * loaded product also builds the ShopCarDialog that the add-to-cart button opens. onClick reads
 * the goodsid, shopId, shop and dialog fields that setup and its callbacks fill, to collect the
 * item or open the shop page.
 */
package net.eldazo.ypzdw.ui.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LevelUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.AdWidget;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.dialog.ShopCarDialog;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

/**
 * The type argument makes mActivity a GoodsBusDetailActivity, whose intent carries every input
 * this fragment reads.
 */
public class GoodsBusDetailFragment extends BaseFragment<GoodsBusDetailActivity> implements View.OnClickListener {

    @IOC(id = R.id.add_shop_car) private TextView mAddShopCar;
    @IOC(id = R.id.goods_bus_collect) private ImageView mGoodBusCollect;

    @IOC(id = R.id.goods_business_detail_ad) private AdWidget mAd;
    @IOC(id = R.id.goods_business_detail_name) private TextView mGoodsName;
    @IOC(id = R.id.goods_business_detail_num) private TextView mGoodsKucun;//库存
    @IOC(id = R.id.goods_business_detail_spec) private TextView mGoodsSpec;//规格
    @IOC(id = R.id.goods_business_detail_number) private TextView mDetailNumber;
    @IOC(id = R.id.goods_business_detail_factory) private TextView mGoodsFactory;
    @IOC(id = R.id.goods_business_detail_nowprice) private TextView mGoodsNowPrice;
    @IOC(id = R.id.goods_business_detail_realprice) private TextView mGoodsRealPrice;
    @IOC(id = R.id.goods_business_detail_zengping) private TextView mGoodsZengping;//赠品
    @IOC(id = R.id.goods_business_detail_tejia) private ImageView mGoodsTeJia;
    @IOC(id = R.id.goods_business_detail_zengping_row) private TableRow mZPRow;
    @IOC(id = R.id.goods_business_detail_desc_row) private TableRow mDescRow;

    @IOC(id = R.id.goods_business_detail_activity_layout_top)
    private View mGoodsActivityLayoutTop;//活动布局
    @IOC(id = R.id.goods_business_detail_activity_desc)
    private TextView mGoodsActivityDesc;//活动描述

    //商品简介
    @IOC(id = R.id.goods_detail_intro) private TextView mGoodsDetailIntro;

    @IOC(id = R.id.goods_detail_suggest_price) private TextView mGoodsSuggestPrice;//推荐价格

    @IOC(id = R.id.shop_detail) private RelativeLayout mShopDetail;
    @IOC(id = R.id.shop_name) private TextView mShopName;
    @IOC(id = R.id.shop_company) private TextView mShopCompany;
    @IOC(id = R.id.level_layout) private LinearLayout mLevelLayout;//药店星星布局
    @IOC(id = R.id.shop_fee) private TextView mShopFee;//包邮
    @IOC(id = R.id.shop_express) private TextView mShopExpress;//物流配送 自主物流

    /**
     * Holds -1 when the intent has no "goodsid"; then no request is sent and no click listener is
     * attached.
     */
    private int goodsid;
    /**
     * Stays 0 unless the shop has to be fetched, in which case it takes the "uid" extra; onClick
     * reads 0 as "the shop came through the intent".
     */
    private int shopId;

    /**
     * Null until the goods detail has loaded, so cart taps made before then are ignored.
     */
    private ShopCarDialog dialog;
    /**
     * Shop passed in by the caller; when it is null the shop is fetched by uid instead.
     */
    private Shop shop;
    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_goods_bus_detail;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {

        goodsid = mActivity.getIntent().getIntExtra("goodsid",-1);
        shop = (Shop) mActivity.getIntent().getSerializableExtra("shop");
        // A missing goodsid only shows a tip; no request runs, so the content is never marked
        // shown on this path.
        if (goodsid == -1){
            Tips("请检查网络");
        }else{
            // Result 1 is success; any other result puts msg in the empty view, and a transport
            // error only shows a tip.
            mMedicinal.api.getGoodsDetail(
                    goodsid,
                    new API.ResponseListener() {
                        @Override
                        public void onResponse(int result, String msg, String data) {
                            if (result == 1) {
                                List<Product> products = JSON.parseArray(data,Product.class);
                                // Only the first product in the response is shown. An empty list or
                                // a null first item leaves every view unfilled and shows the empty
                                // state.
                                Product product = products == null || products.size() == 0 ? null : products.get(0);
                                if(product == null){
                                    setContentEmpty(true);
                                    setContentShown(true);
                                    return;
                                }
                                // The dialog is built from the loaded product and goodsid, so the
                                // cart button works only after this point.
                                dialog = new ShopCarDialog(mActivity, goodsid, product);
                                mAd.setData(product.imglist, R.mipmap.comm_points_selected, R.mipmap.comm_points_select, R.mipmap.ic_default_img);
                                mGoodsName.setText(product.comname);
                                mGoodsKucun.setText(String.format("库存：%d", product.inventory) );
                                mGoodsSpec.setText(String.format("%s/%s",product.specification,product.utils));
                                mDetailNumber.setText(product.allownum);
                                mGoodsFactory.setText(product.factory);
                                // A retail price of 0 shows "无" (none); otherwise, for example,
                                // 12.5 shows as "¥ 12.50".
                                mGoodsSuggestPrice.setText(product.retailprice == 0 ? "无" : String.format("¥ %.2f",product.retailprice));
                                // Equal prices mean no discount, so the special-price badge is
                                // hidden and the crossed-out price cleared. With price 20 and
                                // saleprice 15, the view shows "¥ 15.00" and a struck-through "¥
                                // 20.00".
                                if(product.price == product.saleprice){
                                    mGoodsTeJia.setVisibility(View.GONE);
                                    mGoodsNowPrice.setText(String.format("¥ %.2f" ,product.price));
                                    mGoodsRealPrice.setText("");
                                }else{
                                    mGoodsTeJia.setVisibility(View.VISIBLE);
                                    mGoodsNowPrice.setText(String.format("¥ %.2f",product.saleprice));
                                    mGoodsRealPrice.getPaint().setAntiAlias(true);
                                    // setFlags replaces the paint's whole flag set, so
                                    // anti-aliasing is included again next to the strike-through
                                    // flag.
                                    mGoodsRealPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                    mGoodsRealPrice.setText(String.format("¥ %.2f" ,product.price));
                                }
                               String intro = product.intro;
                               // An empty intro hides the intro view; otherwise the intro is
                               // rendered as HTML.
                               if(StringUtil.isEmpty(intro)){
                                   mGoodsDetailIntro.setVisibility(View.GONE);
                               }else{
                                   mGoodsDetailIntro.setText(Html.fromHtml(product.intro));
                               }
                               // With no Shop in the intent, the "uid" extra is used; -1 (absent)
                               // hides the shop row and sends no request.
                               if(shop == null){
                                   shopId = mActivity.getIntent().getIntExtra("uid", -1);
                                   if(shopId == -1){
                                       mShopDetail.setVisibility(View.GONE);
                                   }else{
                                       // This request starts inside the goods callback, so it
                                       // needs goodsid to have loaded first. It marks the content
                                       // shown again when it answers, after the outer callback has
                                       // already done so.
                                       mMedicinal.api.shopDetail(
                                               shopId,
                                               new API.ResponseListener() {
                                                   @Override
                                                   public void onResponse(int result, String msg, String data) {
                                                       if(result == 1){
                                                           List<Shop> shops = JSON.parseArray(data, Shop.class);
                                                           // Only the first returned shop is used, and none or a
                                                           // null entry hides the shop row.
                                                           Shop reqShow = shops == null || shops.isEmpty() ? null : shops.get(0);
                                                           if(reqShow == null){
                                                               mShopDetail.setVisibility(View.GONE);
                                                           }else{
                                                               setShop(reqShow);
                                                           }
                                                       }else{
                                                           // A failed shop lookup shows the server message and
                                                           // hides only the shop row; the goods details stay on
                                                           // screen.
                                                           Tips(msg);
                                                           mShopDetail.setVisibility(View.GONE);
                                                       }
                                                     setContentShown(true);
                                                   }

                                                   @Override
                                                   public void onErrorResponse(String error) {
                                                       // A network error only shows a tip and leaves the
                                                       // shop row's visibility as it was.
                                                       Tips(error);
                                                       setContentShown(true);
                                                   }
                                               }
                                       );
                                   }
                               }else{
                                   setShop(shop);
                               }

                            }else{
                                // On a failed goods response the server message becomes the
                                // empty-state text.
                                setEmptyText(msg);
                                setContentEmpty(true);
                            }
                            // Reached for both success and failure; the null-product branch
                            // returns early and marks the content shown on its own.
                            setContentShown(true);
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            Tips(error);
                            setContentShown(true);
                        }
                    }
            );


            // Listeners are attached as soon as the request starts, before it answers, which is
            // why onClick checks the dialog and the shop before using them.
            mShopDetail.setOnClickListener(this);
            mGoodBusCollect.setOnClickListener(this);
            mAddShopCar.setOnClickListener(this);
        }
    }

    /**
     * Fills and shows the shop row. Star icons are appended to mLevelLayout without clearing it,
     * so each call adds one more set of stars.
     */
    private void setShop(Shop shop){
        mShopDetail.setVisibility(View.VISIBLE);
        mShopName.setText(shop.name);
        mShopCompany.setText(String.format("（%s）",shop.company));
        // Each star is 16 by 12 dp, converted to pixels for the screen density.
        int width = UIUtil.dipToPx(mActivity, 16);
        int height = UIUtil.dipToPx(mActivity, 12);
        // result[0] is used as the number of stars to add and result[1] as the drawable for each
        // one.
        int[] result = LevelUtil.levelCount(shop.level);
        for (int i = 0; i < result[0]; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            ImageView imageView = new ImageView(mActivity);
            imageView.setImageResource(result[1]);
            mLevelLayout.addView(imageView, layoutParams);
        }
        int logist = shop.logist;
        int postage = shop.postage;
        // A logist value of 1 shows "统一物流" (unified logistics); any other value shows "自主物流"
        // (self-run logistics).
        if(logist == 1){
            mShopExpress.setText("统一物流");
        }else{
            mShopExpress.setText("自主物流");
        }
        // Only a postage value of 1 shows the "包邮" (free shipping) label; any other value hides
        // it.
        if(postage == 1){
            mShopFee.setVisibility(View.VISIBLE);
            mShopFee.setText("包邮");
        }else{
            mShopFee.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_shop_car:
                // The dialog is null until the goods detail has loaded.
                if(dialog != null)
                    dialog.show();
                break;
            // Each tap sends one collect request for goodsid. Success shows a confirmation tip,
            // and failure shows the server message or the error.
            case R.id.goods_bus_collect:
                //加入收藏
                mMedicinal.api.collectProduct(
                        goodsid,
                        new API.ResponseListener() {
                            @Override
                            public void onResponse(int result, String msg, String data) {
                                if(result == 1){
                                    Tips("收藏成功");
                                }else{
                                    Tips(msg);
                                }
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                Tips(error);
                            }
                        }
                );
                break;
            case R.id.shop_detail:
                // The new ShopDetailActivity receives the resolved id as the "shopId" extra.
                final Intent intent = new Intent();
                // shopId is still 0 when the Shop came through the intent, so its uid is used. A
                // fetched shop has already set shopId from the "uid" extra, and with -1 the row is
                // hidden, so it cannot be tapped. Taps before either is known do nothing.
                if(shopId == 0){
                    if(shop == null)
                        break;
                    shopId = shop.uid;
                }
                intent.putExtra("shopId", shopId);
                intent.setFlags(17);
                ToActivity(intent,ShopDetailActivity.class,false);
                break;
        }
    }
}
