/*
 * Shows a product variety by its spec binding id. It reads "specbindid" from the intent, fetches
 * the product detail and fills the name, spec, factory, price range, usage text, allownum and
 * image carousel from the first result. Only after a product arrives does it request the seller
 * offers for the same id; these set a seller count header and a list adapter over salerlist.
 * Tapping a seller row opens GoodsBusDetailActivity with that seller's uid and goodsid, and
 * tapping the usage text switches it between two lines and full length.
 */
package net.eldazo.ypzdw.ui.goods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.goods.GoodsDetailAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.temp.ProductSalersList;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.widget.AdWidget;
import net.eldazo.ypzdw.tool.widget.ComListView;
import net.eldazo.ypzdw.ui.BaseFragment;

public class GoodsDetailFragment extends BaseFragment<GoodsDetailActivity>
        implements AdWidget.OnItemClickListener,View.OnClickListener{

    @IOC(id = R.id.goods_detail_ad)
    private AdWidget mAd;//轮播条
    @IOC(id = R.id.goods_detail_name)
    private TextView mGoodsName;
    @IOC(id = R.id.goods_detail_spec)
    private TextView mGoodsSpec;
    @IOC(id = R.id.goods_detail_number)
    private TextView mGoodsNumber;
    @IOC(id = R.id.goods_detail_factory)
    private TextView mGoodsFactory;
    @IOC(id = R.id.goods_detail_price)
    private TextView mGoodsPrice;
    @IOC(id = R.id.goods_detail_use_desc)
    private TextView mGoodsUseDesc;

    @IOC(id = R.id.goods_detail_business_layout)
    private View mGoodsBusinessLayout;
    @IOC(id = R.id.goods_detail_business_num)
    private TextView mGoodsBusiness;
    @IOC(id = R.id.goods_detail_business_listview)
    private ComListView mListView;

    private int specbindid;//品种规格id
    /**
     * Set by the detail callback; it stays null before the answer arrives and after an empty
     * answer.
     */
    private Product product;
    /**
     * Set by the seller callback and also handed to the adapter, so list positions index straight
     * into it when a row is tapped.
     */
    private List<ProductSalersList> salerlist;
    /**
     * True while the usage text is expanded to full length.
     */
    private boolean flag = false;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_goods_detail;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mListView.setFocusable(false);
        // A missing extra defaults to 0, and that 0 is still sent as the request id.
        specbindid = mActivity.getIntent().getIntExtra("specbindid", 0);
        mAd.setOnItemClickListener(this);
        mGoodsUseDesc.setOnClickListener(this);
        mMedicinal.api.getProductDetail(
                specbindid,
                new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if(result == 1){
                            List<Product> arrayList = JSON.parseArray(data, Product.class);
                            // None or a null first item shows the empty state.
                            product = arrayList == null || arrayList.isEmpty() ? null : arrayList.get(0);
                            if (product != null){
                                mGoodsName.setText(product.name);
                                mGoodsSpec.setText(String.format("%s/%s",product.specification,product.utils));
                                mGoodsFactory.setText(product.factory);
                                double min = product.minprice;
                                double max = product.maxprice;
                                // Equal bounds show one price, such as "¥ 8.00"; a minimum of 8
                                // and a maximum of 12.5 show "¥ 8.00~12.50".
                                if(min == max){
                                    mGoodsPrice.setText(String.format("¥ %.2f" ,product.minprice));
                                }else{
                                    mGoodsPrice.setText(String.format("¥ %.2f~%.2f" ,product.minprice , product.maxprice));
                                }
                                mGoodsUseDesc.setText(product.effect);
                                mGoodsNumber.setText(product.allownum);
                                mAd.setData(product.imglist,
                                        R.mipmap.comm_points_selected,R.mipmap.comm_points_select,R.mipmap.ic_default_img);
                                // The seller request runs only after a product has loaded, and on
                                // this path the content is marked shown only when it answers.
                                mMedicinal.api.getProductSalersList(
                                        specbindid,
                                        new API.ResponseListener() {
                                            @Override
                                            public void onResponse(int result, String msg, String data) {
                                                if (result == 1) {
                                                    List<Product> array = JSON.parseArray(data,Product.class);
                                                    // An empty answer counts as no sellers.
                                                    if(array == null || array.isEmpty())
                                                        array = Collections.singletonList(new Product());
                                                    // A count of 0 hides the whole seller block, but the
                                                    // header and adapter below are still set.
                                                    if(array.get(0).salercount == 0){
                                                        mGoodsBusinessLayout.setVisibility(View.GONE);
                                                    }
                                                    mGoodsBusiness.setText(String.format("商家报价（%d）",array.get(0).salercount));
                                                    // The first item carries both the seller count and
                                                    // the seller list.
                                                    salerlist=array.get(0).salerlist;
                                                    GoodsDetailAdapter listAdapter = new GoodsDetailAdapter(mActivity,salerlist);
                                                    mListView.setAdapter(listAdapter);
                                                }else{
                                                    Tips(msg);
                                                }
                                                setContentShown(true);
                                            }

                                            @Override
                                            public void onErrorResponse(String error) {
                                                Tips(error);
                                                setContentShown(true);
                                            }
                                        }
                                );
                            }else{
                                setContentEmpty(true);
                                setContentShown(true);
                            }
                        }else{
                            // A failed detail response only shows the message; the empty state is
                            // not set.
                            Tips(msg);
                            setContentShown(true);
                        }
                    }
                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                        setContentShown(true);
                    }
                }
        );
       // The listener is attached before any seller data arrives, but rows exist only once the
       // adapter is set, and salerlist is assigned by then.
       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               int goodsid = salerlist.get(position).getGoodsid();
               Intent intent = new Intent();
               // The extra names "uid" and "goodsid" are the ones GoodsBusDetailFragment reads; no
               // Shop is passed, so that screen fetches the shop by uid.
               intent.putExtra("uid",salerlist.get(position).getUid());
               intent.putExtra("goodsid",goodsid);
               ToActivity(intent,GoodsBusDetailActivity.class,false);
           }
       });
    }

    /**
     * Handles a carousel tap, using id as an index into product.imglist.
     */
    @Override
    public void onItemClick(int id, String obj) {
        Intent intent = new Intent();
        String pic = product.imglist.get(id).getPic();
        ImageUitl.loadBitmap(pic, new ImageUitl.ImageLoadListener() {
            @Override
            public void loadBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.goods_detail_use_desc:
                // Each tap flips the state: collapsed text opens to full length, and expanded text
                // goes back to two lines.
                if(flag){
                    mGoodsUseDesc.setMaxLines(2);
                    flag = false;
                }else{
                    mGoodsUseDesc.setMaxLines(Integer.MAX_VALUE);
                    flag = true;
                }
                break;
        }
    }
    
}
