// Stand-in for Alipay's com.alipay.sdk.app.PayTask (the real SDK is not available here).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() answers that the user cancelled, unless a test sets testResultStatus (e.g. "9000").
 */
public class PayTask {

    /** Set by tests only; null means the payment is not made. */
    public static String testResultStatus;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (testResultStatus != null) {
            return "resultStatus={" + testResultStatus + "};result={};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户取消}";
    }

    public String getVersion() {
        return "15.0.0";
    }
}
