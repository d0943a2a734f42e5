// Stand-in for Alipay's com.alipay.sdk.app.PayTask (the real SDK is not available here).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() always answers that the user cancelled: no payment is made.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};result={};memo={用户取消}";
    }

    public String getVersion() {
        return "15.0.0";
    }
}
