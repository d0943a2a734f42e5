/*
 * Lets the user choose how to pay for the orders passed in the "orders" extra and drives the
 * chosen payment to completion. On start, getPayData loads the total, account balance, red-packet
 * balance and offline bank details; the checkbox handlers keep the choices mutually consistent,
 * and payData must be loaded before the balance box or the confirm button do anything. Confirming
 * either ends at once for offline payment or turns the boxes into the useaccount, useonline and
 * onlinetype flags and submits them with orderPay. The reply's channel then routes to the Alipay
 * SDK on a worker thread, whose result returns through mHandler, to the PayNongHang web screen, or
 * to a balance-only check through isPayOk, with the bill code kept in a field in between.
 */
package net.eldazo.ypzdw.ui.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.OrderPayData;
import net.eldazo.ypzdw.temp.PayData;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.order.pay.PayResult;

/**
 * 支付方式
 */
public class PayStyle extends BaseActivity {

    /**
     * Message.what used by the payment thread to hand the Alipay result string to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The handler shows a message with this tag as a toast built from msg.obj.
     */
    private static final int SDK_CHECK_FLAG = 2;

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.other_text)
    private TextView mOtherText;
    @IOC(id = R.id.pay_style_red_packet_check)
    private ImageView mRedPacketCheck;
    @IOC(id = R.id.pay_style_account_price_check)
    private CheckBox mAccountCheck;
    @IOC(id = R.id.pay_style_zhifubao)
    private CheckBox mPayZhiFuBao;
    @IOC(id = R.id.pay_style_yinlian)
    private CheckBox mPayYinLian;
    @IOC(id = R.id.pay_style_line_payment)
    private CheckBox mPayUnLine;
    @IOC(id = R.id.pay_style_sure_pay)
    private View mSurePay;
    @IOC(id = R.id.pay_style_line_payment_layout)
    private View mUnlineLayout;//线下支付
    @IOC(id = R.id.pay_style_account_price)
    private TextView mAccountPrice;//账户余额
    @IOC(id = R.id.pay_style_red_packet)
    private TextView mRedPacket;//红包余额
    @IOC(id = R.id.pay_style_total_price)
    private TextView mPayTotalPrice;//总支付
    @IOC(id = R.id.pay_style_kaifu_name)
    private TextView mKaiFuName;//开户名称
    @IOC(id = R.id.pay_style_kaifu_addr)
    private TextView mKaiFu;//开户银行
    @IOC(id = R.id.pay_style_kaifu_account)
    private TextView mKaiFuAccount;//账号
    @IOC(id = R.id.pay_style_kaifu_desc)
    private TextView mKaiFuDesc;//说明

    /**
     * Order identifiers from the intent, passed unchanged to both setPayData and orderPay.
     */
    private String orders;
    private int useaccount;
    /**
     * Set on confirm: 0 when the balance box is the only choice, otherwise 1, meaning Alipay or
     * UnionPay takes part.
     */
    private int useonline;
    /**
     * 2 for Alipay, 1 for UnionPay; when neither box is checked it keeps whatever value an earlier
     * confirm left.
     */
    private int onlinetype;
    /**
     * Only assigned here, so every orderPay call sends 1 for the red packet.
     */
    private int useredpacket = 1;
    /**
     * Null until setPayData succeeds; until then the balance box and the confirm button are
     * ignored.
     */
    private PayData payData;
    /**
     * Taken from the orderPay reply before dispatch, so the Alipay result handler can later check
     * the same bill.
     */
    private String billcode;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_pay_style;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(getString(R.string.order_pay_style));
        mOtherText.setVisibility(View.INVISIBLE);
        //红包适用
        mRedPacketCheck.setEnabled(true);
        // Offline bank details start hidden and appear only while the offline box is checked.
        mUnlineLayout.setVisibility(View.GONE);
        mTitleBack.setOnClickListener(this);
        mSurePay.setOnClickListener(this);
        mAccountCheck.setOnClickListener(this);
        mRedPacketCheck.setOnClickListener(this);
        mPayZhiFuBao.setOnClickListener(this);
        mPayYinLian.setOnClickListener(this);
        mPayUnLine.setOnClickListener(this);
        orders = getIntent().getStringExtra("orders");
        getPayData(orders);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.pay_style_account_price_check:
                //余额是否使用
                if (payData != null) {
                    if (mAccountCheck.isChecked()) {
                        mUnlineLayout.setVisibility(View.GONE);
                        // Balance and offline payment exclude each other, so using the balance
                        // clears the offline choice.
                        mPayUnLine.setChecked(false);
                        // If both balances cover the total, the online boxes are cleared and
                        // disabled. Example: total 100, account 60, red packet 50 gives 110 ≥ 100,
                        // so both are disabled; with a red packet of 30 the sum 90 falls short and
                        // they stay enabled so the rest can be paid online.
                        if (payData.redpacketbalance + payData.accountbalance >= payData.totalmoney) {
                            mPayZhiFuBao.setEnabled(false);
                            mPayYinLian.setEnabled(false);
                            mPayZhiFuBao.setChecked(false);
                            mPayYinLian.setChecked(false);
                        } else {
                            mPayZhiFuBao.setEnabled(true);
                            mPayYinLian.setEnabled(true);
                        }
                    } else {
                        mPayZhiFuBao.setEnabled(true);
                        mPayYinLian.setEnabled(true);
                    }
                }
                break;
            case R.id.pay_style_zhifubao:
                //支付宝
                if (mPayZhiFuBao.isChecked()) {
                    mPayYinLian.setChecked(false);
                    mPayUnLine.setChecked(false);
                    mUnlineLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.pay_style_yinlian:
                //银联
                if (mPayYinLian.isChecked()) {
                    mPayZhiFuBao.setChecked(false);
                    mPayUnLine.setChecked(false);
                    mUnlineLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.pay_style_line_payment:
                //线下付款
                if (mPayUnLine.isChecked()) {
                    // Offline payment clears every other choice and re-enables the boxes the
                    // balance check may have disabled, so the user can switch back later.
                    mUnlineLayout.setVisibility(View.VISIBLE);
                    mAccountCheck.setChecked(false);
                    mPayYinLian.setChecked(false);
                    mPayZhiFuBao.setChecked(false);
                    mAccountCheck.setEnabled(true);
                    mPayZhiFuBao.setEnabled(true);
                    mPayYinLian.setEnabled(true);
                } else {
                    mUnlineLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.pay_style_sure_pay:
                if (payData != null) {
                    // Offline payment makes no server call: it shows the payment tips loaded with
                    // payData and returns to OrderActivity.
                    if (mPayUnLine.isChecked()) {//线下支付
                        Tips(payData.tips);
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ToActivity(intent, OrderActivity.class, true);
                    } else {//在线支付
                        if (mAccountCheck.isChecked() || mPayZhiFuBao.isChecked() || mPayYinLian.isChecked()) {
                            // The shortfall check applies only when the balance is used alone.
                            // Example: total 100, account 40, red packet 20 gives 60 < 100, so the
                            // tip is shown and the break leaves the switch without submitting.
                            if (mAccountCheck.isChecked() && (!mPayZhiFuBao.isChecked() && !mPayYinLian.isChecked())) {
                                if (payData.redpacketbalance + payData.accountbalance < payData.totalmoney) {
                                    Tips("支付余额不足");
                                    break;
                                }
                            }

                            if (mAccountCheck.isChecked()) {
                                useaccount = 1;
                            } else {
                                useaccount = 0;
                            }
                            // The click handlers leave at most one of these two boxes checked, so
                            // only one assignment takes effect.
                            if (mPayZhiFuBao.isChecked()) {
                                onlinetype = 2;
                            }
                            if (mPayYinLian.isChecked()) {
                                onlinetype = 1;
                            }
                            if (mPayUnLine.isChecked()) {
                                useonline = 0;
                            } else {
                                // Balance with no online box is sent as useonline 0; any online
                                // box makes it 1.
                                if (mAccountCheck.isChecked() &&
                                        (!mPayZhiFuBao.isChecked() && !mPayYinLian.isChecked() && !mPayUnLine.isChecked())) {
                                    useonline = 0;
                                } else {
                                    useonline = 1;
                                }
                            }
                            orderPay(orders);
                        } else {
                            Tips("请选择支付方式");
                        }
                    }
                }
                break;
        }
    }

    /**
     * 读取支付信息
     */
    private void getPayData(String orders) {
        // Fills payData and the price and bank fields from the first entry of the reply; on
        // failure only a tip is shown and payData stays null.
        mMedicinal.api.setPayData(
                orders,
                new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if (result == 1) {
                            List<PayData> payDatas = JSON.parseArray(data, PayData.class);
                            payData = payDatas.get(0);
                            // With a zero red-packet balance the red-packet indicator switches to
                            // the check image.
                            if (payData.redpacketbalance == 0) {
                                //没有红包时切换图标
                                mRedPacketCheck.setImageResource(R.mipmap.check);
                            }
                            // Amounts are concatenated with an empty string to turn them into text
                            // for StringUtil.getDoubleData before the currency sign is added.
                            mPayTotalPrice.setText("¥" + StringUtil.getDoubleData(payData.totalmoney + ""));
                            mAccountPrice.setText("¥" + StringUtil.getDoubleData(payData.accountbalance + ""));
                            mRedPacket.setText("¥" + StringUtil.getDoubleData(payData.redpacketbalance + ""));
                            mKaiFu.setText(payData.bankname);
                            mKaiFuName.setText(payData.accname);
                            mKaiFuAccount.setText(payData.bankno);
                            mKaiFuDesc.setText(payData.tips);
                        } else {
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                }
        );
    }

    /**
     * 提交订单为待支付
     */
    private void orderPay(String orders) {
        // Sends the selection flags built by the confirm handler, in this order: orders, red
        // packet, account, online, online type.
        mMedicinal.api.orderPay(
                orders,
                useredpacket,
                useaccount,
                useonline,
                onlinetype,
                new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if (result == 1) {
                            List<OrderPayData> orderPayDatas = JSON.parseArray(data, OrderPayData.class);
                            OrderPayData payData = orderPayDatas.get(0);
                            int paychannel = payData.paychannel; //支付渠道
                            int billstatus = payData.billstatus; //支付状态
                            String payurl = payData.payurl;
                            String payparam = payData.payparam;
                            // Stored in the field before dispatch because the Alipay path reads
                            // billcode later from mHandler, not from this callback.
                            billcode = payData.billcode;
                            // Channel 2 starts the Alipay SDK, 1 opens the bank web page, -1 means
                            // balance only; any other channel does nothing.
                            switch (paychannel) {
                                case 2://支付宝支付
                                    pay(payparam);
                                    break;
                                case 1://银联支付
                                    Intent intent = new Intent();
                                    intent.putExtra("payurl", payurl);
                                    intent.putExtra("billcode", payData.billcode);
                                    // PayNongHang receives the payment URL and bill code and runs
                                    // its own status check when the user backs out.
                                    ToActivity(intent, PayNongHang.class, false);
                                    break;
                                case -1://余额支付
                                    // For balance payment a billstatus of 1 is still confirmed
                                    // with the server through isPayOk before success is shown.
                                    switch (billstatus) {
                                        case 0:
                                            Tips("未支付");
                                            break;
                                        case 1:
                                            isPayOk(payData.billcode);//判断余额支付是否完成
                                            break;
                                        case 2:
                                            Tips("支付失败");
                                            break;
                                    }
                                    break;
                            }
                        } else {
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                }
        );
    }

    /**
     * 支付宝支付业务
     */
    public void pay(final String payparam) {
        // PayTask.pay runs the Alipay flow synchronously and returns its result string, so it runs
        // on a new thread and posts the result to mHandler instead of touching the UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayStyle.this);
                String result = alipay.pay(payparam);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created with no Looper while the activity is constructed on the main thread, so
     * handleMessage runs there and may show tips and start requests.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" leads to a server check of the stored bill code; "8000" only
                    // shows a pending tip; any other status is reported as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        isPayOk(billcode);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Tips("支付结果确认中");
                    } else {
                        Tips("支付失败");
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(PayStyle.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 查询账单是否支付完成
     */
    private void isPayOk(String billcode) {
        mMedicinal.api.orderPayOk(
                billcode,
                new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if (result == 1) {
                            final List<OrderPayData> orderPayDatas = JSON.parseArray(data, OrderPayData.class);
                            OrderPayData payData = orderPayDatas.get(0);
                            int status = payData.status;
                            switch (status) {
                                case -1:
                                    Tips("账单不存在");
                                    break;
                                case 0:
                                    Tips("未支付");
                                    break;
                                case 1:
                                    Tips("支付成功");
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ToActivity(intent, OrderActivity.class, true);
                                    break;
                                case 2:
                                    Tips("支付失败");
                                    break;
                            }
                        } else {
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                }
        );
    }
}
