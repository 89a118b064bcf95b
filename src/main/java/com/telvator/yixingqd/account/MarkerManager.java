/*
 * Draws and tracks Baidu map markers for parks, charge points, bus stops and a single POI pin, and
 * swaps icons to show which item the user selected. The show methods queue redraw batches on a
 * single-thread executor. The park and charge-point batches lock this instance, as selectPark,
 * selectChargePoint and the POI methods do, so a selection never interleaves with one of those
 * redraws. Selection keeps three pairs of state: the selected marker with the icon to restore, the
 * matched marker with its normal icon, and the top marker with its selected icon. A later redraw
 * uses the top marker to re-highlight the new marker created for the same item.
 */
package com.telvator.yixingqd.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.model.bean.AroundBusStopResponse;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ParkInfoBean;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图覆盖物管理
 */

public class MarkerManager {
    /**
     * Map that every marker is added to and that redraws clear.
     */
    private BaiduMap map;
    /**
     * Icon the selected marker had before it was highlighted; it is put back when another item is
     * selected.
     */
    private BitmapDescriptor previousIcon;
    /**
     * Marker highlighted by the last selectPark or selectChargePoint call, paired with
     * previousIcon.
     */
    private Marker selectedMarker;
    /**
     * Normal, unselected icon of matchedMarker, saved when a redraw creates that marker, so that
     * selecting a different item can revert it.
     */
    private BitmapDescriptor matchedIcon;
    /**
     * Marker created by the latest redraw for the selected item or for the item under topMarker.
     * It shows a selected icon until matchedIcon is put back.
     */
    private Marker matchedMarker;
    /**
     * Last selected marker. Redraws read its extra bundle to find the new marker for the same
     * item. It is dropped by showPoiMarker, clearTopMarker, or a redraw that does not contain that
     * item.
     */
    private Marker topMarker;
    //对于停车点的操作，存在同步的概念，防止数据混乱
    private ExecutorService executor;
    /**
     * The POI pin. At most one exists because showPoiMarker removes the old pin before adding a
     * new one.
     */
    private Marker poiMarker;
    //marker是否置顶
    private boolean hasTopMarker = false;
    /**
     * Selected icon of topMarker, copied onto its replacement during a redraw.
     */
    private BitmapDescriptor topIcon;

    /**
     * The executor has one thread, so queued redraw batches run one after another in the order
     * they were submitted.
     */
    public MarkerManager(BaiduMap baiduMap) {
        this.map = baiduMap;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 选择停车点小图标
     */
    public synchronized ParkInfoBean selectPark(Marker marker) {
        // The title picks the bundle key that holds the park: pay_monthly, around_park or
        // share_park. An empty or other title leaves both selectedPark and icon null, so the call
        // only restores the previous and matched icons and returns null.
        String title = marker.getTitle();
        Bundle bundle = new Bundle();
        BitmapDescriptor icon = null;
        ParkInfoBean selectedPark = null;
        ParkInfoBean matchedParkMonthly = null;
        if (!TextUtils.isEmpty(title)) {
            switch (title) {
                case "title_pay_monthly":
                    selectedPark = marker.getExtraInfo().getParcelable("pay_monthly");
                    if (matchedMarker != null) {
                        // The matched marker's park is read under the pay_monthly key in every
                        // branch. When that key holds nothing, the value stays null and the
                        // matched marker is reverted below.
                        matchedParkMonthly = matchedMarker.getExtraInfo().getParcelable("pay_monthly");
                    }
                    bundle.putParcelable("pay_monthly", selectedPark);
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_monthly_selected);
                    break;
                case "title_around_park":
                    if (matchedMarker != null) {
                        matchedParkMonthly = matchedMarker.getExtraInfo().getParcelable("pay_monthly");
                    }
                    selectedPark = marker.getExtraInfo().getParcelable("around_park");
                    bundle.putParcelable("around_park", selectedPark);

                    // Around-park icons depend on free spaces: none, under 10% of total, or more.
                    // For example, empty 3 with total 40 gives 3 < 4.0 and the intense icon, while
                    // empty 4 is not below 4.0 and gets the free icon. View types 2 and 1 have
                    // their own icons; any other type gets gray.
                    if (selectedPark.getEmpty() == 0) {
                        if (selectedPark.getViewType() == 2) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_self_park_no_space_select);
                        } else if (selectedPark.getViewType() == 1) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_park_no_space_select);
                        } else {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_park_gray_select);
                        }
                    } else if (selectedPark.getEmpty() < selectedPark.getTotal() * 0.1f) {
                        if (selectedPark.getViewType() == 2) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_self_park_intense_select);
                        } else if (selectedPark.getViewType() == 1) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_park_intense_select);
                        } else {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_park_gray_select);
                        }
                    } else {
                        if (selectedPark.getViewType() == 2) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_self_park_free_select);
                        } else if (selectedPark.getViewType() == 1) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_park_free_select);
                        } else {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.ic_park_gray_select);
                        }
                    }
                    break;
                case "title_share_park":
                    if (matchedMarker != null) {
                        matchedParkMonthly = matchedMarker.getExtraInfo().getParcelable("pay_monthly");
                    }
                    selectedPark = marker.getExtraInfo().getParcelable("share_park");
                    bundle.putParcelable("share_park", selectedPark);
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_center_share_select);
                    break;
            }


        }
        // The earlier selection gets its saved icon back before the new one is highlighted.
        if (this.selectedMarker != null && this.previousIcon != null) {
            this.selectedMarker.setIcon(this.previousIcon);
        }

        // The matched marker from the last redraw keeps its highlight only when the new selection
        // is the same park by id. Otherwise its normal icon returns.
        if (null != matchedMarker && (selectedPark == null || matchedParkMonthly == null || matchedParkMonthly.getId() != selectedPark.getId())) {
            matchedMarker.setIcon(matchedIcon);
        }

        // previousIcon must be read before setIcon, or a later restore would put back the selected
        // icon. The marker then becomes topMarker so that a later redraw can re-highlight its
        // replacement.
        if (icon != null) {
            this.previousIcon = marker.getIcon();
            this.selectedMarker = marker;
            this.selectedMarker.setIcon(icon);
            marker.setToTop();
            topMarker = marker;
            hasTopMarker = true;
            topIcon = icon;
        }
        return selectedPark;
    }

    public synchronized ChargePointInfo selectChargePoint(Marker marker) {
        String title = marker.getTitle();
        ChargePointInfo selectedChargePoint = null;
        if (!TextUtils.isEmpty(title)) {
            // Any non-empty title reads the charge_point key; an empty title leaves the point
            // null.
            selectedChargePoint = marker.getExtraInfo().getParcelable("charge_point");
        }
        if (selectedMarker != null && previousIcon != null) {
            selectedMarker.setIcon(previousIcon);
        }
        // Station ids are compared with equals, so the matched marker keeps its highlight only if
        // the new selection is the same station.
        if (matchedMarker != null) {
            ChargePointInfo matchedChargePoint = matchedMarker.getExtraInfo()
                    .getParcelable("charge_point");
            if (selectedChargePoint == null || matchedChargePoint == null || !matchedChargePoint.getStation_id()
                    .equals(selectedChargePoint.getStation_id())) {
                matchedMarker.setIcon(matchedIcon);
            }
        }
        BitmapDescriptor icon = null;

        // Availability compares free DC plus AC connectors with all connectors. For example, 1
        // free out of 12 gives 1 < 1.2 and the intense icon; 0 free gives the no-space icon.
        if ((selectedChargePoint.getDcable() + selectedChargePoint.getAcable()) == 0) {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_no_space_select);
        } else if ((selectedChargePoint.getDcable() + selectedChargePoint.getAcable()) < (selectedChargePoint.getDc()
                + selectedChargePoint.getAc()) * 0.1f) {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_intense_select);
        } else {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_free_select);
        }

        // Same order as selectPark: save the current icon, highlight the marker, raise it, and
        // record it as topMarker for later redraws.
        previousIcon = marker.getIcon();
        marker.setIcon(icon);
        selectedMarker = marker;
        marker.setToTop();
        topMarker = marker;
        hasTopMarker = true;
        topIcon = icon;
        return selectedChargePoint;
    }

    /**
     * Highlights a bus stop without locking and without touching selection state, so a later
     * selection does not restore this marker's icon.
     */
    public AroundBusStopResponse.BuslistBean selectBusStop(Marker marker) {
        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_poi_click);
        String title = marker.getTitle();
        AroundBusStopResponse.BuslistBean selectedBus = null;
        if (!TextUtils.isEmpty(title)) {
            selectedBus = marker.getExtraInfo().getParcelable("bus_stop");
        }
        marker.setIcon(icon);
        return selectedBus;
    }


    public synchronized void showPoiMarker(LatLng rootPosition, boolean isFocus) {
        if (poiMarker != null) {
            poiMarker.setVisible(false);
            poiMarker.remove();
            poiMarker = null;
        }
        // Placing a new pin drops the top-marker state, so the next redraw will not re-highlight
        // the last selected item.
        topMarker = null;
        topIcon = null;
        hasTopMarker = false;
        Bundle bundle = new Bundle();
        // A zIndex of Integer.MIN_VALUE keeps the pin beneath the other markers.
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_poi))
                .position(rootPosition)
                .zIndex(Integer.MIN_VALUE)
                .extraInfo(bundle)
                .visible(true);
        try {
            poiMarker = (Marker) map.addOverlay(markerOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        poiMarker.setTitle("poi");
        poiMarker.setPosition(rootPosition);
        if (isFocus) {
            // Centres the map on the pin and keeps the current zoom level.
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(rootPosition,
                    map.getMapStatus().zoom));
        }
    }


    public synchronized void clearPoiMarker() {
        if (poiMarker != null) {
            poiMarker.setVisible(false);
            poiMarker.remove();
        }
        // Set to null outside the check so that later redraws skip re-adding a pin.
        poiMarker = null;
    }

    /**
     * A null or empty list returns before anything happens, so the map is not cleared. The clear
     * runs in the queued batch, before it adds markers.
     */
    public void showChargePoints(final List<ChargePointInfo> chargePoints,
                                 final ChargePointInfo selectedPoint,
                                 final String extraKey, final String titleKey,
                                 final boolean needClear) {
        if (chargePoints == null || chargePoints.size() == 0) {
            return;
        }
        // The batch runs on the executor thread and takes the same lock as the synchronized
        // methods, so a selection made during a rebuild waits until the whole batch has finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MarkerManager.this) {
                if (needClear) {
                    map.clear();
                }
                // Reset so that hasTopMarker ends up true only if a marker in this batch matches
                // topMarker.
                hasTopMarker = false;
                for (ChargePointInfo cp : chargePoints) {
                    addChargePointMarker(cp, selectedPoint, extraKey, titleKey);
                }
                // After the new markers are added, the pin is recreated from its own icon,
                // position, bundle and title, and the old overlay is removed first. This keeps one
                // pin and brings it back when needClear emptied the map.
                if (poiMarker != null) {
                    MarkerOptions options = new MarkerOptions()
                            .icon(poiMarker.getIcon())
                            .position(poiMarker.getPosition())
                            .extraInfo(poiMarker.getExtraInfo())
                            .title(poiMarker.getTitle())
                            .zIndex(Integer.MIN_VALUE);
                    try{
                        poiMarker.remove();
                        poiMarker = (Marker) map.addOverlay(options);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // If the batch held no marker for the top item, the top state is dropped so a
                // later redraw cannot match it.
                if (!hasTopMarker) {
                    topIcon = null;
                    topMarker = null;
                }
                }

            }
        });

    }

    /**
     * Adds one marker with an icon for its availability. If it is the selected point or the top
     * marker's station, it swaps in a selected icon and records itself as matchedMarker, with its
     * normal icon in matchedIcon. Exceptions inside the try are printed, and the rest of the batch
     * keeps running.
     */
    private void addChargePointMarker(ChargePointInfo cp,
                                      ChargePointInfo selectedPoint,
                                      String extraKey, String titleKey) {
        if (cp == null) {
            return;
        }

        BitmapDescriptor icon = null;
        // Same thresholds as selectChargePoint, using the unselected icons.
        if ((cp.getDcable() + cp.getAcable()) == 0) {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_no_space);
        } else if ((cp.getDcable() + cp.getAcable()) < (cp.getDc()
                + cp.getAc()) * 0.1f) {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_intense);
        } else {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_free);
        }
        double lat = cp.getStation_lat();
        double lng = cp.getStation_lng();
        LatLng latLng = new LatLng(lat, lng);
        Bundle bundle = new Bundle();
        bundle.putParcelable(extraKey, cp);
        MarkerOptions options = new MarkerOptions()
                .icon(icon)
                .position(latLng)
                .extraInfo(bundle)
                .title(titleKey);
        try {
            Marker cpMarker = (Marker) map.addOverlay(options);
            if (selectedPoint != null &&
                    cp.getStation_id().equals(selectedPoint.getStation_id())) {
                matchedIcon = icon;
                updateChargePointIcon(selectedPoint, cpMarker, titleKey);
                matchedMarker = cpMarker;
            }
            // Checked after the selected point, so when both checks match, the top marker's icon
            // wins. topMarker predates the redraw, and its bundle is read under this batch's
            // extraKey.
            if (cpMarker != null && topMarker != null) {
                ChargePointInfo topMarkerPoint = topMarker.getExtraInfo()
                        .getParcelable(extraKey);
                if (topMarkerPoint != null
                        && topMarkerPoint.getStation_id().equals(cp.getStation_id())) {
                    matchedIcon = icon;
                    cpMarker.setIcon(topIcon);
                    matchedMarker = cpMarker;
                    hasTopMarker = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a freshly added marker the selected icon for its availability, using the same
     * thresholds, and raises it above the others.
     */
    private void updateChargePointIcon(ChargePointInfo cp, Marker cpMarker,
                                       String titleKey) {
        if (cp == null) {
            return;
        }
        BitmapDescriptor icon = null;
        if ((cp.getDcable() + cp.getAcable()) == 0) {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_no_space_select);
        } else if ((cp.getDcable() + cp.getAcable()) < (cp.getDc()
                + cp.getAc()) * 0.1f) {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_intense_select);
        } else {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_charge_point_free_select);
        }

        cpMarker.setIcon(icon);
        cpMarker.setToTop();
    }


    /**
     * Same batch flow as showChargePoints: optional clear, add each park, recreate the POI pin,
     * and drop the top state if no park matched it. resource is the icon used for every park whose
     * titleKey is not title_around_park.
     */
    public void showParks(final List<ParkInfoBean> parks,
                          final ParkInfoBean selectedPark,
                          final String extraKey, final String titleKey,
                          final int resource,
                          final boolean needClear) {
        if (parks == null || parks.size() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MarkerManager.this) {
                if (needClear) {
                    map.clear();
                }
                hasTopMarker = false;
                for (ParkInfoBean park : parks) {
                    addParkMarker(park, selectedPark, extraKey, titleKey, resource);
                }
                if (poiMarker != null) {
                    MarkerOptions options = new MarkerOptions()
                            .icon(poiMarker.getIcon())
                            .position(poiMarker.getPosition())
                            .extraInfo(poiMarker.getExtraInfo())
                            .title(poiMarker.getTitle())
                            .zIndex(Integer.MIN_VALUE);
                    try{
                        poiMarker.remove();
                        poiMarker = (Marker) map.addOverlay(options);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
                if (!hasTopMarker) {
                    topIcon = null;
                    topMarker = null;
                }
                }
            }
        });
    }

    private void addParkMarker(ParkInfoBean park, ParkInfoBean selectedPark,
                               String extraKey, String titleKey, int resource) {
        if (park == null) {
            return;
        }
        BitmapDescriptor icon = null;
        // For title_around_park, the normal icon follows free spaces and view type as in
        // selectPark; any other title uses the caller's resource for every park.
        if ("title_around_park".equals(titleKey)) {
            if (park.getEmpty() == 0) {
                if (park.getViewType() == 2) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_self_park_no_space);
                } else if (park.getViewType() == 1) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_no_space);
                } else {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_gray);
                }
            } else if (park.getEmpty() < park.getTotal() * 0.1f) {
                if (park.getViewType() == 2) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_self_park_intense);
                } else if (park.getViewType() == 1) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_intense);
                } else {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_gray);
                }
            } else {
                if (park.getViewType() == 2) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_self_park_free);
                } else if (park.getViewType() == 1) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_free);
                } else {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_gray);
                }
            }
        } else {
            icon = BitmapDescriptorFactory
                    .fromResource(resource);
        }
        LatLng latLng = new LatLng(park.getLat(), park.getLng());
        Bundle bundle = new Bundle();
        bundle.putParcelable(extraKey, park);
        MarkerOptions options = new MarkerOptions()
                .icon(icon)
                .position(latLng)
                .extraInfo(bundle)
                .title(titleKey);
        options.visible(true);
        try {
            Marker parkMarker = (Marker) map.addOverlay(options);
            // Parks are matched by id with ==, first against the selected park and then against
            // the park in topMarker's bundle. Each match records matchedMarker and keeps the
            // normal icon in matchedIcon.
            if (selectedPark != null &&
                    park.getId() == selectedPark.getId()) {
                matchedIcon = icon;
                updateParkIcon(selectedPark, parkMarker, titleKey);
                matchedMarker = parkMarker;
            }
            if (parkMarker != null && topMarker != null) {
                ParkInfoBean topMarkerPark = topMarker.getExtraInfo()
                        .getParcelable(extraKey);
                if (topMarkerPark != null
                        && topMarkerPark.getId() == park.getId()) {
                    matchedIcon = icon;
                    parkMarker.setIcon(topIcon);
                    matchedMarker = parkMarker;
                    hasTopMarker = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }


    /**
     * Chooses the selected icon: around-park by availability and view type, share park with its
     * one icon, and any other title with the monthly icon.
     */
    private void updateParkIcon(ParkInfoBean park, Marker parkMarker,
                                String titleKey) {
        if (park == null) {
            return;
        }
        BitmapDescriptor icon = null;
        if ("title_around_park".equals(titleKey)) {
            if (park.getEmpty() == 0) {
                if (park.getViewType() == 2) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_self_park_no_space_select);
                } else if (park.getViewType() == 1) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_no_space_select);
                } else {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_gray_select);
                }
            } else if (park.getEmpty() < park.getTotal() * 0.1f) {
                if (park.getViewType() == 2) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_self_park_intense_select);
                } else if (park.getViewType() == 1) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_intense_select);
                } else {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_gray_select);
                }
            } else {
                if (park.getViewType() == 2) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_self_park_free_select);
                } else if (park.getViewType() == 1) {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_free_select);
                } else {
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_park_gray_select);
                }
            }
        } else if ("title_share_park".equals(titleKey)) {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_center_share_select);
        } else {
            icon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_monthly_selected);
        }


        parkMarker.setIcon(icon);
        parkMarker.setToTop();
    }

    /**
     * Bus stops always clear the map first. They do not take the lock, re-add the POI pin, or
     * change any selection state.
     */
    public void showBusStops(final List<AroundBusStopResponse.BuslistBean> busStops,
                             final String extraKey, final String titleKey) {
        if (busStops == null || busStops.size() == 0) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                map.clear();
                for (AroundBusStopResponse.BuslistBean busStop : busStops) {
                    if (busStop == null) {
                        return;
                    }
                    BitmapDescriptor icon = null;
                    icon = BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_buspark);

                    double lat = Double.valueOf(busStop.getLatitude());
                    double lng = Double.valueOf(busStop.getLongitude());
                    LatLng latLng = new LatLng(lat, lng);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(extraKey, busStop);
                    MarkerOptions options = new MarkerOptions()
                            .icon(icon)
                            .position(latLng)
                            .extraInfo(bundle)
                            .title(titleKey);
                    options.visible(true);
                    try {
                        Marker busStopMarker = (Marker) map.addOverlay(options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Raises the marker only when it is visible; the return value tells the caller whether that
     * happened.
     */
    public boolean focusIfVisible(Marker marker) {
        if (!marker.isVisible()) {
            return false;
        }
        marker.setToTop();
        return true;
    }

    /**
     * Removes the last selected marker from the map and forgets it, so later redraws have nothing
     * to re-highlight.
     */
    public synchronized void clearTopMarker() {
        if (topMarker != null) {
            topMarker.setVisible(false);
            topMarker.remove();
        }
        topIcon = null;
        topMarker = null;
        hasTopMarker = false;
    }
}
