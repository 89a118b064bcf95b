/*
 * Wraps one Baidu LocationClient for the app and fans its callbacks out to registered
 * NaviManager.LocationListener objects. getInstance builds the client and an empty listener list
 * on the first call, and again whenever the weakly held app context has been collected. Rebuilding
 * this way drops listeners added earlier. The client asks for GPS, address and direction in bd09ll
 * coordinates every 5000 ms. start and stop only drive the client, and reset removes all listeners
 * without stopping it.
 */
package com.telvator.yixingqd.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocationManager {
    private WeakReference<Context> contextRef;
    private LocationClient locationClient;
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            // Returns early when no listener is registered, or when the list was never built.
            if (listeners == null || listeners.size() <= 0) return;
            for (NaviManager.LocationListener listener : listeners) {
                listener.onConnectHotSpotMessage(s, i);
            }
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (listeners == null || listeners.size() <= 0) return;
            // A copy: a listener's callback may remove it (NaviManager.removeLocationListener).
            for (NaviManager.LocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private ArrayList<NaviManager.LocationListener> listeners;

    public static LocationManager getInstance() {
        // contextRef is null only on the first call. If the weak reference has been cleared, a new
        // client and a new empty listener list replace the old ones.
        if (InstanceHolder.instance.contextRef == null || InstanceHolder.instance.contextRef.get() == null) {
            InstanceHolder.instance.contextRef = new WeakReference<>(TransportationApp.getContext());
            InstanceHolder.instance.initClient();
        }
        return InstanceHolder.instance;
    }

    private LocationManager() {
    }

    private static class InstanceHolder {
        public static LocationManager instance = new LocationManager();
    }

    private void initClient() {
        listeners = new ArrayList<>();
        locationClient = new LocationClient(TransportationApp.getContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setCoorType("bd09ll");
        // While the client is started, it requests a fix every 5000 ms.
        option.setScanSpan(5000);
        option.setEnableSimulateGps(false);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIgnoreKillProcess(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);

    }

    public void addListener(NaviManager.LocationListener listener) {
        // Before getInstance has built the list, adding does nothing. A listener already present
        // is not added again, so each listener is notified once per fix.
        if (listeners == null) return;
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(NaviManager.LocationListener listener) {
        if (listeners != null && listeners.size() > 0) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void reset() {
        clearListeners();
    }

    public boolean isStarted() {
        // getInstance always runs initClient before returning the first time, so the client exists
        // here for any caller that goes through it.
        return locationClient.isStarted();
    }

    public void start() {
        Logger.logDebug("start");
        locationClient.start();
    }

    public void stop() {
        Logger.logDebug("stop");
        locationClient.stop();
    }

    /**
     * The list object is kept and only emptied, so addListener still works afterwards.
     */
    public void clearListeners() {
        if (listeners != null && listeners.size() > 0)
            listeners.clear();
    }

}
