/*
 * Network that runs one request through the given HttpStack, reads the whole body and headers into
 * a NetworkResponse, and accepts only 2xx statuses. On a socket timeout it asks the request's
 * retry policy, which either lets the loop try again or throws the TimeoutError it was given.
 */
package net.eldazo.ypzdw.tool.connect;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Performs a request through an HttpStack: a non-2xx status is a ServerError, a timeout is
 * retried while the RetryPolicy allows and is then a TimeoutError, other I/O failures a VolleyError.
 */
public class BasicNetwork implements Network {
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Each pass is one attempt, and only a timeout that the policy lets through leads to
        // another pass; with DefaultRetryPolicy the first timeout retries and the second throws,
        // so there are at most two attempts.
        while (true) {
            try {
                HttpResponse httpResponse = mHttpStack.performRequest(request, Collections.<String, String>emptyMap());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                byte[] data = httpResponse.getEntity() != null
                        ? EntityUtils.toByteArray(httpResponse.getEntity()) : new byte[0];
                Map<String, String> headers = new HashMap<String, String>();
                // For repeated header names, only the last value is kept.
                for (Header header : httpResponse.getAllHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                NetworkResponse networkResponse = new NetworkResponse(statusCode, data, headers);
                // Example: 404 or 304 becomes a ServerError carrying the full response.
                if (statusCode < 200 || statusCode > 299) {
                    throw new ServerError(networkResponse);
                }
                return networkResponse;
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }
}
