/*
 * Request whose body is its params form-encoded in UTF-8 and whose parsed result is the whole
 * reply decoded as UTF-8, passed to the listener on delivery.
 */
package net.eldazo.ypzdw.tool.connect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends params form-encoded as UTF-8 and hands back the reply as a UTF-8 String.
 */
public class StringRequest extends Request<String> {
    private final Map<String, String> mParams;
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    @Override
    public byte[] getBody() {
        // Returning null makes HurlStack send no body and no Content-Type.
        if (mParams == null || mParams.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                // Pairs come in the map's iteration order and each ends with '&'; {a=b c} encodes
                // to a=b+c&.
                encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch exists only to satisfy the
            // checked exception.
            throw new RuntimeException(e);
        }
        return encoded.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the Content-Type header names.
        return Response.success(new String(response.data, StandardCharsets.UTF_8));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
