// Stand-in for the Baidu location SDK's LocationClient (the real SDK is not available here).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() reports a network location to the registered listeners on the main looper, and again
 * every scan span (of 1000 ms or more) until stop(). The address comes from the system properties
 * location.province, location.city and location.district at each report, defaulting to 北京市 /
 * 市辖区 / 东城区.
 */
public class LocationClient {

    private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private int scanSpan;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                    System.getProperty("location.province", "北京市"),
                    System.getProperty("location.city", "市辖区"),
                    System.getProperty("location.district", "东城区"));
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && scanSpan >= 1000) {
                handler.postDelayed(this, scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void start() {
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
