/*
 * Shows a bank payment web page inside a WebView and, when the user taps back, asks the server
 * whether the bill was paid. The page address and bill code come from the launching intent as the
 * "payurl" and "billcode" extras; PayStyle starts this screen when its order submission answers
 * with channel 1. The back tap runs isPayOk, which shows a progress dialog, queries orderPayOk
 * with the stored bill code, and then either jumps to OrderActivity on success or closes this
 * screen for the other known statuses.
 */
package net.eldazo.ypzdw.ui.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.OrderPayData;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.ui.BaseActivity;

/**
 * 银联支付
 */
public class PayNongHang extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.other_text)
    private TextView mOtherText;
    @IOC(id = R.id.webview)
    private WebView mWebView;
    /**
     * Bill code read from the intent in trySetupData, kept so the back button can query its status
     * after the user is done with the web page.
     */
    private String billcode;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_nonghang;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(getString(R.string.order_pay_yinlian));
        mOtherText.setVisibility(View.INVISIBLE);
        mTitleBack.setOnClickListener(this);
        String payUrl = getIntent().getStringExtra("payurl");
        billcode = getIntent().getStringExtra("billcode");
        //获取WebSettings对象
        WebSettings webSettings = mWebView.getSettings();
        //设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置显示整个页面
        webSettings.setLoadWithOverviewMode(true);
                /*设置的是，加载的页面重定向后还是会在原目标网页当中加载出来，
            而不会调用系统的浏览器打开新的网页。*/
        mWebView.loadUrl(payUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //支持viewport
        webSettings.setUseWideViewPort(true);
        //开启javascript
        webSettings.setJavaScriptEnabled(true);
        //显示缩放控件
        webSettings.setBuiltInZoomControls(true);
        //是否支持缩放
        webSettings.setSupportZoom(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Back does not close the screen by itself: the activity only finishes or moves on
                // from the status callback, so on a network error or a result other than 1 the
                // user stays here with a tip.
                isPayOk(billcode);
                break;
        }
    }

    /**
     * 查询账单是否支付完成
     */
    private void isPayOk(String billcode) {
        // The dialog stays up until a callback runs; the success, non-1 and error paths all
        // dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("订单状态确认中...");
        dialog.show();
        mMedicinal.api.orderPayOk(
                billcode,
                new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if (result == 1) {
                            // Only the first parsed entry is read; its status field alone decides
                            // what happens next.
                            List<OrderPayData> orderPayDatas = JSON.parseArray(data, OrderPayData.class);
                            final OrderPayData payData = orderPayDatas.get(0);
                            int status = payData.status;
                            // A status outside -1 to 2 matches no case, so the dialog is dismissed
                            // and the screen simply stays open.
                            switch (status) {
                                case -1:
                                    Tips("账单不存在");
                                    finish();
                                    break;
                                case 0:
                                    Tips("未支付");
                                    finish();
                                    break;
                                case 1:
                                    Tips("支付成功");
                                    Intent intent = new Intent();
                                    // FLAG_ACTIVITY_CLEAR_TOP removes the screens stacked above an
                                    // OrderActivity already in the task, so after success neither
                                    // this page nor the pay-style page remains on the back stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ToActivity(intent, OrderActivity.class, true);
                                    break;
                                case 2:
                                    Tips("支付失败");
                                    finish();
                                    break;
                            }
                        } else {
                            Tips(msg);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                        dialog.dismiss();
                    }
                }
        );
    }
}
