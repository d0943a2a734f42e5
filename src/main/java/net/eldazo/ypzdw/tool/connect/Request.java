/*
 * Base request that fixes the method, URL and error listener at construction and gives overridable
 * defaults for headers, body and content type. Subclasses turn the raw reply into a Response in
 * parseNetworkResponse and hand the result to their own listener in deliverResponse, while errors
 * go to the listener given here.
 */
package net.eldazo.ypzdw.tool.connect;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every queued request: method, URL, headers, body, retry policy and delivery.
 */
public abstract class Request<T> {
    /**
     * HurlStack treats only POST specially; any other value is sent as GET.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    /**
     * One policy per request, so retry counts are never shared between requests.
     */
    private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * null means that no body is written.
     */
    public byte[] getBody() {
        return null;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }
}
