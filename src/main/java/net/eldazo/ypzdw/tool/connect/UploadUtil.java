/*
 * Sends one file to a URL as a multipart POST body and reports progress. uploadFile captures the
 * current listener and starts a new thread running toUploadFile, which writes the part header,
 * streams the file in 4096-byte chunks, writes the closing boundary and then reads the reply. Each
 * report goes through a post helper that queues the listener call on a main-looper Handler, so
 * initUpload, the progress calls and onUploadDone arrive in that order on the main thread, as far
 * as the upload gets. The single shared instance means one listener slot for all callers.
 */
package net.eldazo.ypzdw.tool.connect;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file as multipart/form-data on a background thread; callbacks run on the main thread.
 */
public class UploadUtil {
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Multipart lines end with CRLF; both the part header and the closing marker are built with
     * it.
     */
    private static final String LINE_END = "\r\n";
    private static UploadUtil uploadUtil;

    /**
     * Bound to the main looper, so every Runnable it runs lands on the UI thread, whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each setOnUploadProcessListener call; an upload already running keeps the
     * listener it captured.
     */
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    /**
     * synchronized so two threads calling it first at the same time cannot create two instances.
     */
    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        onUploadProcessListener = listener;
    }

    public void uploadFile(final File file, final String fileKey, final String requestURL,
                           final Map<String, String> params) {
        // Read before the thread starts, so a later setOnUploadProcessListener cannot redirect
        // this upload's reports.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(file, fileKey, requestURL, listener);
            }
        }).start();
    }

    private void toUploadFile(File file, String fileKey, String requestURL, OnUploadProcessListener listener) {
        // A random UUID makes the boundary unlikely to occur inside the file bytes; the same
        // string goes in the header and in both body markers.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoInput(true);
            // setDoOutput is needed to write a body, and the request is completed once
            // getResponseCode is called.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder head = new StringBuilder();
            // Part header: the boundary line, the disposition with field name fileKey and the
            // file's name, a generic binary type, then an empty line before the content.
            head.append("--").append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END)
                    .append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));

            InputStream in = new FileInputStream(file);
            // Sent before any content bytes, so a progress bar can be sized to the file length
            // first.
            postInit(listener, (int) file.length());
            byte[] buffer = new byte[4096];
            int uploaded = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                uploaded += len;
                // Reports the running total, not the chunk size: with full reads a 10000-byte file
                // gives 4096, 8192, then 10000.
                postProcess(listener, uploaded);
            }
            in.close();
            // The first CRLF ends the file content, then --boundary-- closes the body.
            out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            // Waits for the status line, bounded by the read timeout.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream reply = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reuses the upload buffer to collect the reply, which is decoded as UTF-8 and
                // passed as the message.
                while ((len = reply.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                reply.close();
                postDone(listener, responseCode, new String(body.toByteArray(), StandardCharsets.UTF_8));
            } else {
                // Any status other than 200, other 2xx codes included, gets a text message and its
                // body is not read.
                postDone(listener, responseCode, "Error: upload failed, code " + responseCode);
            }
        } catch (IOException e) {
            // -1 marks a connection or I/O failure, since no HTTP status is negative.
            postDone(listener, -1, "Error: " + e);
        }
    }

    /**
     * Each post helper copies its arguments into a Runnable; the Handler runs them in posting
     * order, so progress is never delivered after done.
     */
    private void postInit(final OnUploadProcessListener listener, final int fileSize) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.initUpload(fileSize);
            }
        });
    }

    private void postProcess(final OnUploadProcessListener listener, final int uploadSize) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadProcess(uploadSize);
            }
        });
    }

    private void postDone(final OnUploadProcessListener listener, final int responseCode, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadDone(responseCode, message);
            }
        });
    }

    /**
     * The upload reports, all delivered on the main thread.
     */
    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }
}
