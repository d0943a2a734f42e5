/*
 * Shows the current user's profile summary: company name with username, a row of level icons,
 * certification state, order-status badges, wallet balance, coupons, score and favourite counts.
 * The profile header is loaded once in trySetup. The four count and wallet requests are sent again
 * on every onStart, so the numbers refresh each time the fragment returns to view. Each response
 * callback writes straight into the injected views, and badge text is formatted by setViewData or
 * setCollectData. onClick sends every tappable view to an activity, sometimes with an extra that
 * picks an order status, coupon type or favourites tab.
 */
package net.eldazo.ypzdw.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LevelUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.address.ManagerAddrActivity;
import net.eldazo.ypzdw.ui.collect.CollectActivity;
import net.eldazo.ypzdw.ui.coupon.CouponActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.order.OrderActivity;
import net.eldazo.ypzdw.ui.setting.SettingsActivity;

/**
 * 个人中心
 *
 */
public class MyFragment extends BaseFragment<MainActivity> implements
        View.OnClickListener {

    @IOC(id = R.id.settings)
    private Button goSetting;

    @IOC(id = R.id.profile_upload)
    private TableRow mProfileUpload;
    @IOC(id = R.id.profile_name)
    private TextView mProfileName;
    @IOC(id = R.id.stars_row)
    private LinearLayout starsRow;
    @IOC(id = R.id.profile_head)
    private ImageView mProfileHead;
    @IOC(id = R.id.edit_profile)
    private TextView editProfile;

    @IOC(id = R.id.mannage_shipping_address)
    private TableRow mShippingAddress;

    @IOC(id = R.id.radio_to_payment)
    private RadioButton toPay;

    /**
     * The count_* text views are badges filled by setViewData or setCollectData, which hide them
     * when the count is zero.
     */
    @IOC(id = R.id.count_payment)
    private TextView countPayment;

    @IOC(id = R.id.radio_to_evaluate)
    private RadioButton toEvaluate;

    @IOC(id = R.id.count_evaluate)
    private TextView countEvaluate;

    @IOC(id = R.id.radio_to_receive)
    private RadioButton toReceive;

    @IOC(id = R.id.radio_to_recharge)
    private RadioButton toRecharge;

    @IOC(id = R.id.to_product_collect)
    private RelativeLayout toProductCollect;

    @IOC(id = R.id.count_product)
    private TextView countProduct;

    @IOC(id = R.id.to_shop_collect)
    private RelativeLayout toShopCollect;

    @IOC(id = R.id.count_shop)
    private TextView countShop;

    @IOC(id = R.id.to_oder_list_tv)
    private TextView toOderList;

    @IOC(id = R.id.count_receive)
    private TextView countReceive;

    @IOC(id = R.id.count_recharge)
    private TextView countRecharge;

    @IOC(id = R.id.account_balance)
    private TextView accountBalance;

    @IOC(id = R.id.integral)
    private TextView accountIntegral;

    @IOC(id = R.id.profile_state)
    private TextView mProfileState;

    @IOC(id = R.id.red_bag)
    private TextView redBag;

    @IOC(id = R.id.couponLayout)
    private View couponLayout;

    /**
     * Last coupon count read from the wallet response; it stays 0 until a response contains a
     * "coupon" key.
     */
    private int couponCount = 0;

    /**
     * Arguments are set only when args is non-null, so instantiation(null) leaves getArguments()
     * returning null.
     */
    public static MyFragment instantiation(Bundle args) {
        MyFragment f = new MyFragment();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_my;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The four requests are independent and may answer in any order; each touches only its own
        // views, and error callbacks do nothing, so on failure the views keep their previous
        // values.
        mMedicinal.api.getOrderStatusCount(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    // Data is an array of {status, count} objects; for example
                    // [{"status":1,"count":3}] shows "3" on the payment badge, and statuses other
                    // than 1, 2, 4 and 5 are skipped.
                    JSONArray jsonArray = JSON.parseArray(data);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int count = jsonObject.getIntValue("count");
                        switch (jsonObject.getIntValue("status")) {
                            case 1 : //待付款
                                setViewData(countPayment, count);
                                break;
                            case 2 :
                                setViewData(countReceive, count);
                                break;
                            case 4 :
                                setViewData(countRecharge, count);
                                break;
                            case 5 :
                                setViewData(countEvaluate, count);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
        mMedicinal.api.getMyWallet(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    JSONArray jsonArray = JSON.parseArray(data);
                    // Only the first wallet object is read; an empty array leaves balance, coupon
                    // and score unchanged.
                    if (jsonArray.size()!=0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // The float balance is joined to the currency sign, so 12.5 becomes
                        // "¥12.5".
                        accountBalance.setText("¥" + jsonObject.getFloatValue("balance"));
                        // A response without "coupon" leaves redBag and couponCount as they were.
                        if (jsonObject.containsKey("coupon")) {
                            couponCount = jsonObject.getIntValue("coupon");
                            redBag.setText(""+couponCount);
                        }
                        // The key is "Score" with a capital S; fastjson's getIntValue gives 0 when
                        // the key is missing.
                        accountIntegral.setText(""+jsonObject.getIntValue("Score"));
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
        mMedicinal.api.getCollectProductCount(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                LogUtil.i("product count", data);
                if (result == 1) {
                    JSONArray jsonArray = JSON.parseArray(data);
                    // The favourite total comes from the first array element; for example total 7
                    // shows "(7)".
                    setCollectData(countProduct, jsonArray.getJSONObject(0).getIntValue("total"));
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
        mMedicinal.api.getCollectShopCount(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    JSONArray jsonArray = JSON.parseArray(data);
                    setCollectData(countShop, jsonArray.getJSONObject(0).getIntValue("total"));
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // Content is marked shown at once, and again when the profile request finishes, whether it
        // succeeds or fails.
        setContentShown(true);
        editProfile.setOnClickListener(this);
        mProfileUpload.setOnClickListener(this);
        goSetting.setOnClickListener(this);
        mShippingAddress.setOnClickListener(this);
        toPay.setOnClickListener(this);
        toEvaluate.setOnClickListener(this);
        toReceive.setOnClickListener(this);
        toRecharge.setOnClickListener(this);
        toProductCollect.setOnClickListener(this);
        toShopCollect.setOnClickListener(this);
        toOderList.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        // 获取用户当前信息详情
        mMedicinal.api.profileDetail(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    // The profile is the first object of the returned array.
                    JSONObject jsonObject = JSON.parseArray(data).getJSONObject(0);
                    String linkname = jsonObject.getString("company");
                    // The name reads company then the saved username in brackets, for example
                    // "Acme(user1)"; with no saved username, concatenation prints "null" in the
                    // brackets.
                    mProfileName.setText(linkname + "(" + PreferenceUtil.getString("username", null) + ")");
                    // The code uses element 0 of the result as the number of icons and element 1
                    // as the drawable resource for each icon.
                    int[] levelResult = LevelUtil.levelCount(jsonObject.getIntValue("level"));
                    // Old icons are cleared first so a repeated response does not add a second row
                    // of stars.
                    starsRow.removeAllViews();
                    for (int i = 0; i < levelResult[0]; i++) {
                        // Each icon is 16 by 12 dp, converted to pixels for this activity's
                        // display.
                        LinearLayout.LayoutParams params = new LinearLayout
                                .LayoutParams(UIUtil.dipToPx(mActivity, 16),
                                UIUtil.dipToPx(mActivity, 12));
                        ImageView imageView = new ImageView(mActivity);
                        imageView.setImageResource(levelResult[1]);
                        starsRow.addView(imageView, params);
                    }
                    // Only appstatus 1 counts as certified; any other value, including a missing
                    // key read as 0, shows the uncertified text. Both branches make the label
                    // visible.
                    if (jsonObject.getIntValue("appstatus") == 1) {
                        mProfileState.setVisibility(View.VISIBLE);
                        mProfileState.setText("已认证");
                    } else {
                        mProfileState.setVisibility(View.VISIBLE);
                        mProfileState.setText("未认证");
                    }
                } else {
                    // A non-1 result shows the server's message instead of updating the header.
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

    /**
     * The root view follows menu visibility: GONE when hidden and VISIBLE when shown. Before the
     * view exists, only the super call runs.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent serves the cases that need extras; cases that pass only a class to ToActivity
        // do not use it.
        Intent act = new Intent();
        switch (v.getId()) {
            case R.id.mannage_shipping_address:
                ToActivity(ManagerAddrActivity.class, false);
                break;
            case R.id.settings:
                ToActivity(SettingsActivity.class, false);
                break;
            case R.id.edit_profile:
                ToActivity(ProfileActivity.class, false);
                break;
            case R.id.to_oder_list_tv:
                // No "status" extra is set, so OrderActivity opens with its own default list.
                ToActivity(act, OrderActivity.class, false);
                break;
            case R.id.radio_to_payment:
                // The "status" extras sent here (2, 3, 5, 6) are what OrderActivity receives; they
                // are separate from the status codes used in the onStart count response.
                act.putExtra("status", 2);
                ToActivity(act, OrderActivity.class, false);
                break;
            case R.id.radio_to_evaluate:
                act.putExtra("status", 3);
                ToActivity(act, OrderActivity.class, false);
                break;
            case R.id.radio_to_receive:
                act.putExtra("status", 5);
                ToActivity(act, OrderActivity.class, false);
                break;
            case R.id.radio_to_recharge:
                act.putExtra("status", 6);
                ToActivity(act, OrderActivity.class, false);
                break;
            case R.id.couponLayout :
                // type 2 is the coupon listing opened from the profile screen.
                act.putExtra("type", 2);
                ToActivity(act, CouponActivity.class, false);
                break;
            case R.id.to_product_collect:
                // flag 1 opens product favourites and flag 2 opens shop favourites in the same
                // CollectActivity.
                act.putExtra("flag", 1);
                ToActivity(act, CollectActivity.class, false);
                break;
            case R.id.to_shop_collect:
                act.putExtra("flag", 2);
                ToActivity(act, CollectActivity.class, false);
                break;
            case R.id.profile_upload:
                ToActivity(QManagerActivity.class, false);
                break;
        }
    }

    /**
     * Zero hides the badge. Counts below 100 show the number, and 100 or more show "..."; for
     * example 42 shows "42" and 150 shows "...".
     */
    private void setViewData(TextView view, int count) {
        if (count == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (count >= 100) {
                view.setText("...");
            } else {
                view.setText(""+count);
            }
        }
    }

    /**
     * Unlike setViewData there is no cap: zero hides the view, and any other count is shown in
     * brackets, so 250 becomes "(250)".
     */
    private void setCollectData(TextView view, int count) {
        if (count == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText("(" + count + ")");
        }
    }
}
