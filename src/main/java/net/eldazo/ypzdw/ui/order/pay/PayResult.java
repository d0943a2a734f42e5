/*
 * Pulls the resultStatus and result values out of the text that the Alipay payment SDK returns,
 * once, in the constructor. The getters return those values, or null if a key is missing.
 */
package net.eldazo.ypzdw.ui.order.pay;

/**
 * Reads the answer of Alipay's PayTask.pay: "resultStatus={..};result={..};memo={..}".
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        result = value(rawResult, "result");
    }

    /**
     * For "resultStatus={A};result={B};memo={}", the key result matches at "result={", because
     * "resultStatus={" has an S where "result={" has its brace. The value then runs up to the next
     * "};", which gives B.
     */
    private static String value(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = raw.indexOf("};", start);
        // A value at the end of the text has no following "};", so it ends at the last brace.
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
