package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LocationClient of the Baidu location SDK (com.baidu.location), as a device: it
 * reports, on the main looper, the location held in the app's SharedPreferences file
 * "device_location", keys "lat" and "lng" (floats, degrees; default 39.915, 116.404), as a network
 * fix (type 161).
 * requestLocation() answers 0 when a report is on its way, 1 when the client is not started and 2
 * when no listener is registered, as the SDK does.
 */
public class LocationClient {

    private static final String PREFS_NAME = "device_location";
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lng";
    private static final float DEFAULT_LATITUDE = 39.915f;
    private static final float DEFAULT_LONGITUDE = 116.404f;
    private static final int TYPE_NETWORK = 161;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void start() {
        // Here start() only sets the flag, and at once; the SDK's start() starts its location
        // service, which runs asynchronously.
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final List<BDLocationListener> targets;
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return 2;
            }
            targets = new ArrayList<BDLocationListener>(listeners);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // through the float's shortest text, so 31.2f reads 31.2
        final BDLocation location = new BDLocation(TYPE_NETWORK,
                Double.parseDouble(Float.toString(prefs.getFloat(KEY_LATITUDE, DEFAULT_LATITUDE))),
                Double.parseDouble(Float.toString(prefs.getFloat(KEY_LONGITUDE, DEFAULT_LONGITUDE))));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }
}
