// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): the device is
// at the position in the system property "stub.location" ("latitude,longitude", read at each fix;
// default Qingdao 36.07338,120.389060). start() and requestLocation() deliver one fix to the
// registered listeners on the main looper, with the city and address of the nearest
// known place (com.baidu.mapapi.search.PlaceData) within 20 km; farther away they stay null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** 0 when a fix is on its way, 1 when the client is not started (the SDK's codes). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation locate() {
        LatLng position = PlaceData.deviceLocation();
        BDLocation location = new BDLocation();
        location.latitude = position.latitude;
        location.longitude = position.longitude;
        location.radius = 30f;
        PlaceData.Place near = PlaceData.nearest(position, 20000);
        if (near != null) {
            location.city = near.city;
            location.addrStr = near.address;
        }
        return location;
    }
}
