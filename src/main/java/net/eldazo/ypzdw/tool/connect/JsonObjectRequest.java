package net.eldazo.ypzdw.tool.connect;

import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON text as the body and hands back the reply as a String.
 */
public class JsonObjectRequest extends StringRequest {
    private final String mJsonBody;

    public JsonObjectRequest(int method, String url, String jsonBody,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        mJsonBody = jsonBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mJsonBody == null ? null : mJsonBody.getBytes(StandardCharsets.UTF_8);
    }
}
