// Stand-in for the Baidu map SDK's TransitRouteLine (not served by any registry): one transit
// route, a list of walking and bus steps with their distances (m) and durations (s). Parcelable
// through serialization, so the app can put it in a Bundle.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.io.Serializable;
import java.util.List;

public class TransitRouteLine implements Parcelable, Serializable {
    private final List<TransitStep> steps;
    private int distance;
    private int duration;

    /**
     * Distance and duration are summed from the steps here, while the SDK takes both from the
     * route service's answer.
     */
    TransitRouteLine(List<TransitStep> steps) {
        this.steps = steps;
        for (TransitStep step : steps) {
            distance += step.distance;
            duration += step.duration;
        }
    }

    public List<TransitStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<TransitRouteLine> CREATOR = new Creator<TransitRouteLine>() {
        @Override
        public TransitRouteLine createFromParcel(Parcel in) {
            return (TransitRouteLine) in.readSerializable();
        }

        @Override
        public TransitRouteLine[] newArray(int size) {
            return new TransitRouteLine[size];
        }
    };

    public static class TransitStep implements Serializable {
        private TransitRouteStepType stepType;
        private VehicleInfo vehicleInfo;
        private RouteNode entrance;
        private RouteNode exit;
        private int distance;
        private int duration;
        private List<LatLng> wayPoints;

        public TransitStep() {
        }

        TransitStep(TransitRouteStepType stepType, VehicleInfo vehicleInfo, RouteNode entrance, RouteNode exit,
                    int distance, int duration, List<LatLng> wayPoints) {
            this.stepType = stepType;
            this.vehicleInfo = vehicleInfo;
            this.entrance = entrance;
            this.exit = exit;
            this.distance = distance;
            this.duration = duration;
            this.wayPoints = wayPoints;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        public enum TransitRouteStepType {
            BUSLINE, SUBWAY, WAKLING
        }
    }
}
