/*
 * A bottom-anchored add-to-cart dialog for one Product, showing its name, stock, pack size, price
 * and minimum order. The count field is in packs of product.incremental and is driven by the plus
 * and minus buttons and by this class's own TextWatcher. On each text change the watcher reparses
 * count and toggles the minus button. When a sale price exists, it also picks between sale and
 * regular price using limit, the first event limit that is not zero. The add button converts packs
 * to units and sends them to addToCart, dismissing only when the server answers with code 1.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Event;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.ui.BaseDialog;

public class ShopCarDialog extends BaseDialog implements TextWatcher {

    @IOC(id = R.id.dialog_close)
    private ImageView mDialogClose;

    @IOC(id = R.id.shop_car_image)
    private SimpleDraweeView mShopCarImage;

    @IOC(id = R.id.shop_car_name)
    private TextView mShopCarName;

    @IOC(id = R.id.shop_car_count)
    private TextView mShopCarCount;

    @IOC(id = R.id.shop_car_sub)
    private TextView mShopCarSub;

    @IOC(id = R.id.shop_car_price)
    private TextView mShopCarPrice;

    @IOC(id = R.id.shop_min_max)
    private TextView mShopMinMax;

    @IOC(id = R.id.count_minus)
    private ImageView mCountMinus;

    @IOC(id = R.id.count_plus)
    private ImageView mCountPlus;

    @IOC(id = R.id.count_slum)
    private TextView mCountSlum;

    @IOC(id = R.id.count_edit)
    private EditText mCountEdit;

    @IOC(id = R.id.add_shop_car)
    private TextView mAddShopCar;

    private Product product;

    /**
     * The number of packs, not units. It starts at 1 unless product.minnum is set.
     */
    private int count = 1;

    /**
     * 限购数量
     */
    private int limit;

    /**
     * Writes id into the caller's Product object itself, which addToCart later reads as goodsid.
     */
    public ShopCarDialog(Context context, int id, Product product) {
        super(context, R.style.Dialog_Share2);
        product.goodsid = id;
        this.product = product;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_shop_car;
    }

    @Override
    protected void trySetupData() {
        getWindow().setGravity(Gravity.BOTTOM);
        mShopCarName.setText(product.comname);
        mShopCarCount.setText(String.format("库存：%d", product.inventory));
        int tempNum = product.piecenumber;
        if(tempNum != 0){
            mShopCarSub.setText(String.format("件装数：%d%s", tempNum, product.utils));
        }else{
            mShopCarSub.setText("件装数：暂无");
        }
        // When price equals saleprice both branches print the same value, so the shown price
        // starts as saleprice either way.
        if(product.price == product.saleprice){
            mShopCarPrice.setText(String.format("¥ %.2f", product.price));
        }else{
            mShopCarPrice.setText(String.format("¥ %.2f", product.saleprice));
        }
        mShopMinMax.setText(String.format("（最低%d%s起购）", product.minnum, product.utils));
        //设置最小采购数量
        if(product.minnum != 0){
            // Integer division rounds down. For minnum 25 and incremental 10 the count starts at 2
            // packs, which is 20 units, so the add button rejects it until it reaches 3.
            count = product.minnum / product.incremental;
        }
        if(product.incremental != 1){
            mCountSlum.setText(String.format("X %d", product.incremental));
        }
        //取第一个设置了限购数量的活动
        List<Event> events = product.events;
        if(events != null && events.size() != 0){
            // Takes the first event whose limitnum is not zero; if none has one, limit stays 0.
            for(Event e : events){
                if(e.limitnum != 0){
                    limit = e.limitnum;
                    break;
                }
            }
        }
        if(product.imglist != null && product.imglist.size() > 0)
            ImageUitl.load(product.imglist.get(0).getPic(), mShopCarImage);
        // Set before the watcher is attached, so this initial value does not run the price checks
        // in onTextChanged.
        mCountEdit.setText(String.valueOf(count));

        mAddShopCar.setOnClickListener(this);
        mDialogClose.setOnClickListener(this);
        mCountMinus.setOnClickListener(this);
        mCountPlus.setOnClickListener(this);
        mCountEdit.addTextChangedListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.count_minus:
                // There is no lower bound check here. The minus button is disabled when the count
                // reaches 1, both here and in the watcher that this setText triggers.
                count--;
                mCountEdit.setText(String.valueOf(count));
                if(count == 1){
                    mCountMinus.setEnabled(false);
                }
                break;
            case R.id.count_plus:
                count++;
                mCountEdit.setText(String.valueOf(count));
                mCountMinus.setEnabled(true);
                break;
            case R.id.add_shop_car:
                close(mContext, mCountEdit);
                //发送数量给服务器
                Medicinal application = (Medicinal) mContext.getApplicationContext();
                // Converts packs to units. For example, count 3 with incremental 10 and minnum 25
                // gives 30, which passes the minimum check and is sent.
                int temp_count = count * product.incremental;
                // A count of 0 comes from an empty field in onTextChanged.
                if(count == 0){
                    Tips("请输入购买数量");
                }else if(product.minnum > temp_count){
                    Tips(String.format("此商品最少采购量为%d%s", product.minnum, product.utils));
                }else{
                    //添加商品到购物车
                    application.api.addToCart(product.goodsid, temp_count, new API.ResponseListener() {
                        @Override
                        public void onResponse(int code, String message, String data) {
                            if (code == 1) {
                                Tips("加入购物车成功");
                                dismiss();
                            } else {
                                Tips(message);
                            }
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            Tips(error);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        if(!TextUtils.isEmpty(s)){
            try{
                count = Integer.parseInt(s.toString());
            }catch (Exception e){
                // If the text does not parse, count falls back to the starting pack count, while
                // the field keeps the text it had.
                count = product.minnum / product.incremental;
            }
        }else{
            count = 0;
        }
        //数量减号判断
        if (count <= 1) {
            mCountMinus.setEnabled(false);
        } else {
            mCountMinus.setEnabled(true);
        }
        //有特价时，按限购数量决定显示特价或原价
        if(product.price != product.saleprice){
            // limit is in units and count is in packs. For example, limit 30 with incremental 10
            // keeps the sale price up to count 3. A limit of 0 means no event sets one.
            if(limit == 0 || count <= (limit / product.incremental)){
                mShopCarPrice.setText(String.format("¥ %.2f", product.saleprice));
            }else{
                mShopCarPrice.setText(String.format("¥ %.2f", product.price));
                // The tip appears only when the count is exactly one pack past the limit. With
                // limit 30 and incremental 10 it shows on 4, not on 5 or later, and not when "10"
                // is typed, since "1" and "10" both miss 4.
                if(count == ((limit / product.incremental) + 1)){
                    Tips("超过特价限购数量，商品将以原价计算");
                }
            }
            if(product.events != null && product.events.size() != 0){
                // Only the first event's activityinventory is read, unlike limit. With 50 units
                // and incremental 10 the tip shows at count 6. It does not change the displayed
                // price.
                int activityinventory = product.events.get(0).activityinventory;
                if(activityinventory > 0){
                    if(count == (activityinventory / product.incremental) + 1){
                        Tips("购买数量超过活动库存,将以原价购买");
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Hides the soft keyboard using the token of the window the view is attached to.
     */
    private void close(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
