/*
 * Builds the order-confirmation screen from the JSON "goodsData" argument. trySetup parses that
 * argument into an OrderCar, passes its per-shop list to the adapter and sums the list into the
 * price labels. onResume loads the address list until an activity result has been stored, which
 * sets the address fields and attrid. Results from the address picker (request 2) and the coupon
 * screen update those fields and the discount totals in onActivityResult. Submitting checks
 * attrid, then sends the goods ids and the coupons chosen in CouponUtil to addOrder; on success it
 * clears the coupons and opens PayStyle with the returned order codes.
 */
package net.eldazo.ypzdw.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.order.OrderCarListAdapter;
import net.eldazo.ypzdw.temp.Coupon;
import net.eldazo.ypzdw.temp.OrderCar;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.CouponUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.widget.ComListView;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.address.ManagerAddrActivity;

/**
 * 此类描述的是：订单提交Fragment
 */

public class OrderSubmitFragment extends BaseFragment<OrderSubmitActivity> implements
        View.OnClickListener {

    @IOC(id = R.id.order_submit_pay_list)
    private ComListView mList;
    @IOC(id = R.id.order_submit_pay_price)
    private TextView mPayPrice;
    @IOC(id = R.id.order_submit_pay_price)
    private TextView mGoodsPrice;
    @IOC(id = R.id.order_submit_pay_submit)
    private View mOrderSubmit;
    @IOC(id = R.id.order_submit_pay_addr_layout)
    private View mAddrLayout;
    @IOC(id = R.id.order_submit_pay_submit)
    private View mSubmit;
    @IOC(id = R.id.order_submit_pay_name)
    private TextView mName;
    @IOC(id = R.id.order_submit_pay_phone)
    private TextView mPhone;
    @IOC(id = R.id.order_submit_pay_address)
    private TextView mAddress;
    @IOC(id = R.id.order_submit_pay_add_address)
    private View mAddAddress;
    @IOC(id = R.id.order_submit_pay_address_desc)
    private View mAddDesc;
    @IOC(id = R.id.order_submit_pay_goods_price)
    private TextView mTatolPrice;
    @IOC(id = R.id.order_submit_pay_youfei)
    private TextView mYouFei;
    @IOC(id = R.id.order_submit_pay_activity_youhui)
    private TextView mActivityYouHui;
    @IOC(id = R.id.order_submit_pay_note_ed)
    private EditText mNoteEd;

    private OrderCarListAdapter orderAdapter;

    private int attrid;

    private OrderCar orderCar;

    /**
     * Holds the last non-null Intent delivered to onActivityResult; once it is set, onResume stops
     * reloading the address list, so a picked address is not replaced.
     */
    private Intent result;

    public OrderSubmitFragment() {
    }

    /**
     * Discount total shown in mActivityYouHui: trySetup adds each entry's agioprice, and a coupon
     * result rebuilds it from zero and then adds the coupon amounts.
     */
    private double mYouHuiValue = 0;


    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_order_submit;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until some result is stored, every resume reloads the addresses and resets the shown
        // address to the first one returned.
        if (result != null) {
        } else {
            getAddress();
        }
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mList.setFocusable(false);
        setContentShown(true);
        // The argument must be a JSON array of OrderCar, of which only the first element is used;
        // the raw string also goes to the adapter.
        String data=getArguments().getString("goodsData");
        mSubmit.setOnClickListener(this);
        mAddAddress.setOnClickListener(this);
        List <OrderCar> arrayList = JSON.parseArray(data, OrderCar.class);
        orderCar = arrayList.get(0);

        orderAdapter = new OrderCarListAdapter(this,orderCar.list,data);
        mList.setAdapter(orderAdapter);

        // For example, two entries with postage 8 and 0, goodsprice 50 and 30 and agioprice 5 and
        // 0 show ¥80, -¥5 and +¥8, while the total label shows orderCar.totalprice as given rather
        // than these sums.
        int len = orderCar.list.size();
        double freePrice = 0 ;
        double goodsTotalPrice = 0;
        for (int i=0;i < len;i++){
            freePrice += orderCar.list.get(i).orderpostamount;
            goodsTotalPrice += orderCar.list.get(i).goodsprice;

            mYouHuiValue+=orderCar.list.get(i).agioprice;
        }
        mTatolPrice.setText("¥" + StringUtil.getDoubleData("" + goodsTotalPrice));
        mActivityYouHui.setText("-¥" + StringUtil.getDoubleData("" + mYouHuiValue));
        mYouFei.setText("+¥"+StringUtil.getDoubleData("" +freePrice));
        mPayPrice.setText("总计：¥" + StringUtil.getDoubleData("" + orderCar.totalprice));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_submit_pay_submit:
                // -1 is set by getAddress when the list is empty, or comes back from the picker
                // when it returns no "id".
                if (attrid == -1) {
                    Tips("请选择收货地址");
                } else {
                    addOrder();
                }
                break;
            case R.id.order_submit_pay_add_address:
                Intent intent = new Intent(mActivity, ManagerAddrActivity.class);
                intent.putExtra("ischeck",1);
                // Passes the current address so the picker can show it; substring(4) drops the
                // four-character "收货人：" prefix that getAddress and onActivityResult put before the
                // name.
                if (!StringUtil.isEmpty(mName.getText().toString())){
                    intent.putExtra("name",mName.getText().toString().substring(4));
                    intent.putExtra("address",mAddress.getText().toString());
                    intent.putExtra("phone",mPhone.getText().toString());
                    intent.putExtra("attrid",attrid);
                }

                // Request code 2 matches the branch in onActivityResult that reads the chosen
                // address.
                startActivityForResult(intent,2);
                break;
        }
    }

    private void addOrder(){
         // Goods ids from every shop entry are joined with commas, then the trailing comma is cut:
         // ids 11, 12 and 20 give "11,12,20".
         String goodsid = "";
        int orderCount = orderCar.list.size();
        for (int i=0;i<orderCount;i++){
            List<OrderCar.OrderGoods.GoodsEntity> goodsEntity = orderCar.list.get(i).goods;
            for (int j=0;j<goodsEntity.size();j++){
                goodsid = goodsid + goodsEntity.get(j).goodsid + ",";
            }
        }
        String goodsids = goodsid.substring(0, goodsid.length() - 1);
        String note = mNoteEd.getText().toString();

        // Each chosen coupon becomes an object with coupon_code, coupon_id and shop_id, and the
        // array is sent as a JSON string.
        Iterator<Map.Entry<Integer, Coupon>> iter = CouponUtil.getInstance().getAllChoosedCoupon().entrySet().iterator();

        JSONArray jsonArray = new JSONArray();
        int i = 0;
        while (iter.hasNext()){
            Map.Entry<Integer, Coupon> entry = iter.next();
            Coupon coupon = entry.getValue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("coupon_code",coupon.code);
            jsonObject.put("coupon_id",coupon.id);
            jsonObject.put("shop_id",coupon.saler_id);
            jsonArray.add(i++,jsonObject);
        }



        mMedicinal.api.addOrder(goodsids, jsonArray.toString(), attrid, note, 2, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                // A result of 1 means success; any other value shows the server message.
                if (result == 1) {

                    // Chosen coupons are cleared only after a successful order, so a failed
                    // request keeps them selected.
                    CouponUtil.getInstance().clear();

                    List <Product> products = JSON.parseArray(data, Product.class);
                    // Empty or unparsable data returns here, which also skips the success toast
                    // and setContentShown.
                    if (products == null || products.size() == 0) {
                        return;
                    }
                    // Order codes are joined the same way as the goods ids and handed to PayStyle
                    // as the "orders" extra.
                    String codes = "";
                    int productCount = products.size();
                    for (int i = 0; i < productCount; i++) {
                        codes = codes + products.get(i).ordercode + ",";
                    }

                    String goodsids = codes.substring(0, codes.length() - 1);
                    Tips("添加订单成功！");
                    Intent intent = new Intent();
                    intent.putExtra("orders", goodsids);
                    ToActivity(intent, PayStyle.class, true);
                } else {
                    Tips(msg);
                }
                setContentShown(true);
            }
            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    private void getAddress(){
        mMedicinal.api.getAddressList(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1){
                    // Addresses are parsed as Product, and only uname, phone, areaname and id are
                    // read.
                    List<Product> arrayList = JSON.parseArray(data, Product.class);
                    if (arrayList != null && arrayList.size()!=0){
                        for (int i=0;i<arrayList.size();i++){
                            Product product = arrayList.get(0);
                            if (product != null){
                                // A non-null entry shows the address block, hides the add prompt,
                                // fills the fields and stores its id as attrid.
                                mAddrLayout.setVisibility(View.VISIBLE);
                                mAddDesc.setVisibility(View.INVISIBLE);
                                mName.setText("收货人："+product.uname);
                                mPhone.setText(product.phone);
                                mAddress.setText(product.areaname);
                                attrid = product.id;
                                break ;
                            }else {
                                mAddrLayout.setVisibility(View.INVISIBLE);
                                mAddDesc.setVisibility(View.VISIBLE);
                                attrid = -1;
                            }
                        }
                    }else {
                        // With no addresses the fields are cleared and attrid becomes -1, so
                        // submitting asks for an address.
                        mAddrLayout.setVisibility(View.INVISIBLE);
                        mAddDesc.setVisibility(View.VISIBLE);
                        mName.setText("");
                        mPhone.setText("");
                        mAddress.setText("");
                        attrid = -1;
                    }
                }else {
                    Tips(msg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("OrderSubmitFragment","onActivityResult--> "+requestCode);
        // Only returned data is stored here: a screen that returns none, such as the coupon screen,
        // leaves the address choice as it was, and onResume decides from it whether to refetch addresses.
        if (data != null) result = data;
        if (requestCode == 2) {
            if (data != null) {
                // The picker's "id" becomes attrid, and a missing id gives -1, which blocks
                // submission.
                attrid = data.getIntExtra("id", -1);
                mName.setText("收货人：" + data.getStringExtra("name"));
                mPhone.setText(data.getStringExtra("phone"));
                mAddress.setText(data.getStringExtra("areaname"));
            }
        } else if (requestCode == Constant.GET_COUPON_REQ_CODE && resultCode == Constant.GET_COUPON_RESULT_CODE) {
            LogUtil.i("OrderSubmitFragment","GET_COUPON_RESULT onActivityResult-->");
            // The adapter is re-bound with the original goodsData and redrawn after a coupon
            // choice.
            orderAdapter.setData(orderCar.list, getArguments().getString("goodsData"));
            orderAdapter.notifyDataSetChanged();
            // The discount is rebuilt from zero: activity discounts first, saved in agio, then the
            // amount of each chosen coupon.
            mYouHuiValue = 0;
            int len = orderCar.list.size();
            for (int i=0;i < len;i++){
                mYouHuiValue+=orderCar.list.get(i).agioprice;
            }
            double agio = mYouHuiValue;

            Iterator<Map.Entry<Integer, Coupon>> iter = CouponUtil.getInstance().getAllChoosedCoupon().entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Integer, Coupon> entry = iter.next();
                Coupon value = entry.getValue();
                mYouHuiValue += value.amount;
            }


            mActivityYouHui.setText("-¥" + StringUtil.getDoubleData("" + mYouHuiValue));

            // totalprice is already net of agioprice, so only the coupons come off it: totalprice 100,
            // agioprice 5 and one coupon of 10 give a discount of 15 and "总计：¥90".
            mPayPrice.setText("总计：¥" + StringUtil.getDoubleData("" + (orderCar.totalprice - (mYouHuiValue - agio))));
        }
    }

}
