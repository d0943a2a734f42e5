/*
 * Uncaught-exception handler that saves each crash as one JSON file and then passes the exception
 * to the handler that was installed before it. init makes it the process-wide default, and saveLog
 * fills an ErrorLog with the app version, Android release, brand, model, stack trace and local
 * time before writing it under PATH. A failure while saving is printed and does not stop the
 * hand-off, so the usual crash handling still runs.
 */
package net.eldazo.ypzdw.tool;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.eldazo.ypzdw.temp.ErrorLog;

/**
 * Writes each uncaught exception as an ErrorLog JSON file under PATH (uploaded by WelcomeActivity on
 * the next start), then hands it on to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Resolved once when the class loads, under the external storage root.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/YPZDW/crash/";

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefault;

    private CrashHandler(Thread.UncaughtExceptionHandler handler) {
        mDefault = handler;
    }

    public static void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When a CrashHandler is already the default, it is reused with the new context rather
        // than wrapped around itself, so a second init does not write each crash twice.
        CrashHandler handler = current instanceof CrashHandler ? (CrashHandler) current : new CrashHandler(current);
        // The application context, so the handler keeps no activity alive.
        handler.mContext = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveLog(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when there was no default before init; then nothing runs after the log is written.
        if (mDefault != null) {
            mDefault.uncaughtException(thread, ex);
        }
    }

    private void saveLog(Throwable ex) throws Exception {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));

        ErrorLog log = new ErrorLog();
        log.appversion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        log.sysversion = Build.VERSION.RELEASE;
        log.brands = Build.BRAND;
        log.model = Build.MODEL;
        log.content = writer.toString();
        log.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());

        File dir = new File(PATH);
        // The result is ignored; if the folder cannot be made, the stream below throws and
        // uncaughtException prints the error.
        dir.mkdirs();
        // The millisecond timestamp in the name keeps files from separate crashes apart.
        FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
        out.write(JSON.toJSONString(log).getBytes("UTF-8"));
        out.close();
    }
}
