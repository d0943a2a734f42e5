// Stand-in for the Baidu location SDK's LocationClient (the real SDK is not available here).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() reports one network location to the registered listeners on the main looper. The
 * address comes from the system properties location.province, location.city and
 * location.district, defaulting to 北京市 / 市辖区 / 东城区.
 */
public class LocationClient {

    private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                System.getProperty("location.province", "北京市"),
                System.getProperty("location.city", "市辖区"),
                System.getProperty("location.district", "东城区"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
