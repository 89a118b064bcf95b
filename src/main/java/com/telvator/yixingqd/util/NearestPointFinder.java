/*
 * Picks the charging point or car park nearest a location. Each candidate's distance is the
 * server-supplied value when it is positive; otherwise DistanceUtil computes it from coordinates,
 * and forceSdk always computes it. A length of exactly -1 is skipped. A null or empty list, or one
 * where every length is -1, gives null.
 */
package com.telvator.yixingqd.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ParkInfoBean;

import java.util.List;

/**
 * 最近点拾取
 * 根据SDK距离或者后台返回的距离，选取离当前位置最近的点
 * 可设置强制获取SDK距离{@link #nearestChargePoint(LatLng, List, boolean)}
 */
public class NearestPointFinder {
    public static ChargePointInfo nearestChargePoint(LatLng originPoint, List<ChargePointInfo> pointList, boolean forceSdk) {
        if (pointList == null) {
            return null;
        }
        double distance = Double.MAX_VALUE;
        ChargePointInfo nearestChargePointInfo = null;
        // Uses >=, so among equal distances the later point wins; for example, two stations both
        // at 300 return the second.
        for (ChargePointInfo point : pointList) {
            LatLng position = new LatLng(point.getStation_lat(), point.getStation_lng());
            double length;
            if (forceSdk) {
                length = DistanceUtil.getDistance(originPoint, position);
            } else {
                // A station with distance 0 is measured from its coordinates, while a distance of
                // 850 is used as given.
                if (Double.valueOf(point.getDistance()) > 0) {
                    length = Double.valueOf(point.getDistance());
                } else {
                    length = DistanceUtil.getDistance(originPoint, position);
                }
            }
            if (length == -1) {
                continue;
            }
            if (distance >= length) {
                nearestChargePointInfo = point;
                distance = length;
            }
        }
        return nearestChargePointInfo;
    }

    public static ParkInfoBean nearestParkInfo(LatLng originPoint, List<ParkInfoBean> pointList, boolean forceSdk) {
        if (pointList == null) {
            return null;
        }
        double distance = Double.MAX_VALUE;
        ParkInfoBean nearestParkInfoBean = null;
        for (ParkInfoBean point : pointList) {
            LatLng position = new LatLng(point.getLat(), point.getLng());
            double length;
            if (forceSdk) {
                length = DistanceUtil.getDistance(originPoint, position);
            } else {
                if (point.getDistance() > 0) {
                    length = point.getDistance();
                } else {
                    length = DistanceUtil.getDistance(originPoint, position);
                }
            }
            if (length == -1) {
                continue;
            }
            // This is a strict >, unlike the charge-point loop, so among equal distances the first
            // car park is kept.
            if (distance > length) {
                nearestParkInfoBean = point;
                distance = length;
            }
        }
        return nearestParkInfoBean;
    }
}
