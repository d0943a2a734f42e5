/*
 * Holder for one HTTP reply, built by BasicNetwork; the fields are final, but the byte array and
 * map they point to can still be changed.
 */
package net.eldazo.ypzdw.tool.connect;

import java.util.Map;

/**
 * Status, body and headers of one HTTP reply.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
