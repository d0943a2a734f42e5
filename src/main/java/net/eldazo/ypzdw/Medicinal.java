/*
 * Application object that, on creation, stores a device id in preferences once, installs the crash
 * logger, sets up Fresco, opens the local database session and starts the request queue behind the
 * shared api. This class fills the public api and session fields only in onCreate, so they are
 * null until it has run. It also keeps a list of activities that callers register, so that one or
 * all of them can be finished.
 */
package net.eldazo.ypzdw;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.eldazo.ypzdw.model.DaoMaster;
import net.eldazo.ypzdw.model.DaoSession;
import net.eldazo.ypzdw.tool.CrashHandler;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.connect.BasicNetwork;
import net.eldazo.ypzdw.tool.connect.HurlStack;
import net.eldazo.ypzdw.tool.connect.RequestQueue;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;

/**
 * The application: server API, local database and the stack of open activities.
 */
public class Medicinal extends Application {

    public API api;
    public DaoSession session;
    /**
     * Registered activities in registration order; addActivity keeps each one at most once.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.init(this);
        // Runs only while no id is stored, so the stored value stays the same on later starts.
        if (StringUtil.isEmpty(PreferenceUtil.getString(Constant.IMEI, ""))) {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Falls back to a random UUID when ANDROID_ID is null or empty.
            PreferenceUtil.commitString(Constant.IMEI, StringUtil.isEmpty(id) ? UUID.randomUUID().toString() : id);
        }
        // Installed before the database and network setup, so a crash in those steps is also
        // written to a log file.
        CrashHandler.init(this);
        Fresco.initialize(this);

        SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, Constant.DATABASE_NAME, null).getWritableDatabase();
        session = new DaoMaster(db).newSession();

        RequestQueue queue = new RequestQueue(new BasicNetwork(new HurlStack()));
        // Started before API receives it; requests added before start would wait in the queue.
        queue.start();
        api = API.getInstance(this, queue);
    }

    /** Callers register in onStart, so an activity already held is not added again. */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public void finishAllActivity() {
        // Loops over a copy, so the list may change while finish() runs without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
