package net.eldazo.ypzdw.tool.connect;

/**
 * Base of the request errors; errorMsg() is the text shown to the user.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public String errorMsg() {
        return "网络连接失败，请检查网络";
    }
}
