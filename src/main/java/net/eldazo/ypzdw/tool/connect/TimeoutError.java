/*
 * Timeout error whose errorMsg returns a fixed message asking the user to check the network.
 */
package net.eldazo.ypzdw.tool.connect;

/**
 * 读取超时
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
    @Override
    public String errorMsg() {
        return "访问超时，请检查网络";
    }
}
