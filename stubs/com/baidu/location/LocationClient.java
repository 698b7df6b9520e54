/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and which
 * locates through Baidu's servers: here the device itself answers, with the last position that
 * Android's LocationManager knows (GPS provider first, then the network provider). LocationClient reports one position to its listeners, on the main thread, after each
 * start(); stop() drops a report not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a position once per start() from the device's LocationManager on the main thread and gives
 * it to a copy of the listener list, so listeners added or removed during delivery do not disturb
 * the loop; a stop() before the post runs skips it.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // The option is stored but locate never reads it, so its settings have no effect here,
        // unlike the Baidu SDK, which applies them.
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            result.locTypeDescription = "no location service on this device";
            return result;
        }
        Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location != null) {
            result.locType = BDLocation.TypeGpsLocation;
            result.locTypeDescription = "position from the GPS provider";
        } else {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                result.locType = BDLocation.TypeNetWorkLocation;
                result.locTypeDescription = "position from the network provider";
            }
        }
        if (location == null) {
            result.locTypeDescription = "neither the GPS nor the network provider knows a position";
            return result;
        }
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        result.speed = location.hasSpeed() ? location.getSpeed() : 0f;
        result.radius = location.hasAccuracy() ? location.getAccuracy() : 0f;
        return result;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
