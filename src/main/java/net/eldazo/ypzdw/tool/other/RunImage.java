/*
 * Runs on whatever thread it is given. run creates the folder if needed, copies the response into
 * fileName plus .jpg in 4096-byte chunks, and sets the success flag only after the last close. Any
 * exception is printed and leaves the flag at its failure value.
 */
package net.eldazo.ypzdw.tool.other;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture to the YPZDW folder of external storage, then sends the handler an empty
 * message (what 1 when saved, 0 when not).
 */
public class RunImage implements Runnable {

    private String mUrl;
    private String mFileName;
    private Handler mHandler;

    public RunImage(Context context, String url, String fileName, Handler handler) {
        mUrl = url;
        mFileName = fileName;
        mHandler = handler;
    }

    @Override
    public void run() {
        int what = 0;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "YPZDW");
            // mkdirs returns false when the folder already exists; its result is not checked, and
            // a real failure surfaces when the file is opened.
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(new File(dir, mFileName + ".jpg"));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
            // Set last, so a failure at any earlier step, the closes included, leaves 0.
            what = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the handler hears from every run, whether it saved the image or not.
        mHandler.sendEmptyMessage(what);
    }
}
