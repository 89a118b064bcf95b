/*
 * Holds the stop list of a bus-stop reply and lets both the reply and each stop travel in a
 * Parcel. The outer object writes its list with writeTypedList, which flattens each stop through
 * BuslistBean.writeToParcel. It reads the list back through BuslistBean.CREATOR. Both classes keep
 * a public no-argument constructor plus a Parcel constructor that their CREATOR calls.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of carinter.do?action=getbusinfo: the bus stops around a point. The keys are capitalised
 * like the other bus beans, except distance. Parcelable because the map hands it to the list
 * screen.
 */
public class AroundBusStopResponse implements Parcelable {

    private List<BuslistBean> buslist;

    public List<BuslistBean> getBuslist() {
        return buslist;
    }

    public AroundBusStopResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list comes back as null, because writeTypedList marks it and createTypedArrayList
        // returns null for that mark.
        dest.writeTypedList(this.buslist);
    }

    protected AroundBusStopResponse(Parcel in) {
        // Must read exactly what writeToParcel wrote; each element is rebuilt by
        // BuslistBean.CREATOR.
        this.buslist = in.createTypedArrayList(BuslistBean.CREATOR);
    }

    public static final Parcelable.Creator<AroundBusStopResponse> CREATOR = new Parcelable.Creator<AroundBusStopResponse>() {
        @Override
        public AroundBusStopResponse createFromParcel(Parcel source) {
            return new AroundBusStopResponse(source);
        }

        @Override
        public AroundBusStopResponse[] newArray(int size) {
            return new AroundBusStopResponse[size];
        }
    };

    /**
     * One stop. Parcelable because map markers carry it in their extra Bundle and it is handed to
     * the bus list screen.
     */
    public static class BuslistBean implements Parcelable {

        private String StationID;
        private String StationName;
        private String StationMemo;
        /**
         * Parcelled with writeStringList and createStringArrayList, so the list read back is a new
         * ArrayList holding the same strings.
         */
        private List<String> RouteName;
        private String Latitude;
        private String Longitude;
        private String distance;

        public String getStationID() {
            return StationID;
        }

        public void setStationID(String StationID) {
            this.StationID = StationID;
        }

        public String getStationName() {
            return StationName;
        }

        public void setStationName(String StationName) {
            this.StationName = StationName;
        }

        public String getStationMemo() {
            return StationMemo;
        }

        /**
         * The names of the routes that stop here.
         */
        public List<String> getRouteName() {
            return RouteName;
        }

        public String getLatitude() {
            return Latitude;
        }

        public void setLatitude(String Latitude) {
            this.Latitude = Latitude;
        }

        public String getLongitude() {
            return Longitude;
        }

        public void setLongitude(String Longitude) {
            this.Longitude = Longitude;
        }

        /**
         * Distance to the stop in metres, as text.
         */
        public String getNewDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public BuslistBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the seven fields in a fixed order that the Parcel constructor reads back one by
         * one. Adding, removing or reordering a field means changing both places, or every later
         * field is read into the wrong slot.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.StationID);
            dest.writeString(this.StationName);
            dest.writeString(this.StationMemo);
            dest.writeStringList(this.RouteName);
            dest.writeString(this.Latitude);
            dest.writeString(this.Longitude);
            dest.writeString(this.distance);
        }

        /**
         * Reads the values in the same order writeToParcel wrote them; distance, written last, is
         * read last.
         */
        protected BuslistBean(Parcel in) {
            this.StationID = in.readString();
            this.StationName = in.readString();
            this.StationMemo = in.readString();
            this.RouteName = in.createStringArrayList();
            this.Latitude = in.readString();
            this.Longitude = in.readString();
            this.distance = in.readString();
        }

        /**
         * Used by the outer class's createTypedArrayList and by anything that unparcels a single
         * stop, such as a marker's extra Bundle.
         */
        public static final Parcelable.Creator<BuslistBean> CREATOR = new Parcelable.Creator<BuslistBean>() {
            @Override
            public BuslistBean createFromParcel(Parcel source) {
                return new BuslistBean(source);
            }

            // Only allocates the array; Android fills it when unparcelling an array of stops.
            @Override
            public BuslistBean[] newArray(int size) {
                return new BuslistBean[size];
            }
        };
    }
}
