/*
 * HttpStack that performs one request with HttpURLConnection and repackages the reply as an Apache
 * BasicHttpResponse, so BasicNetwork can read status, body and headers the same way for any
 * status. Headers, timeouts and the body all come from the Request and its retry policy; only POST
 * sends a body, and any other method constant is sent as GET.
 */
package net.eldazo.ypzdw.tool.connect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * HttpStack over HttpURLConnection.
 */
public class HurlStack implements HttpStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        // Added after the request's own headers, so an additional header with the same name wins.
        headers.putAll(additionalHeaders);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // The same value limits connecting and each read separately.
        int timeoutMs = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        if (request.getMethod() == Request.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            // With no body, the POST goes out without output or a Content-Type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
        } else {
            connection.setRequestMethod("GET");
        }

        int responseCode = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        if (in != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(in);
            response.setEntity(entity);
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key is the status line, which is already in the BasicStatusLine; for
            // repeated headers only the first value is kept.
            if (header.getKey() != null) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }
}
