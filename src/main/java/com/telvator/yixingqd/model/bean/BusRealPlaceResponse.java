/*
 * Models where the buses on one route segment are. It holds route and segment ids, an end flag
 * kept as text, a list of bus entries and a list of strings. The response, each bus entry and each
 * bus position implement Parcelable. Each writes its values in a fixed order that its Parcel
 * constructor reads back in that same order, and each CREATOR calls that constructor. The response
 * rebuilds its bus list through BusPosListBean.CREATOR and its string list with
 * createStringArrayList.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Unlike BusListResponse, the whole response is Parcelable, so it can go into a Parcel as one
 * object.
 */
public class BusRealPlaceResponse implements Parcelable {


    private int RouteID;
    private int SegmentID;
    /**
     * Kept as a String, not a boolean. Its value is passed through the Parcel as text, null
     * included.
     */
    private String IsEnd;
    private List<BusPosListBean> BusPosList;
    /**
     * Parceled with writeStringList and read back with createStringArrayList, so a null list stays
     * null and an empty one comes back empty.
     */
    private List<String> StalineCon;

    public int getRouteID() {
        return RouteID;
    }

    public void setRouteID(int RouteID) {
        this.RouteID = RouteID;
    }

    public int getSegmentID() {
        return SegmentID;
    }

    public void setSegmentID(int SegmentID) {
        this.SegmentID = SegmentID;
    }

    public String getIsEnd() {
        return IsEnd;
    }

    public void setIsEnd(String IsEnd) {
        this.IsEnd = IsEnd;
    }

    public List<BusPosListBean> getBusPosList() {
        return BusPosList;
    }

    public void setBusPosList(List<BusPosListBean> BusPosList) {
        this.BusPosList = BusPosList;
    }

    public List<String> getStalineCon() {
        return StalineCon;
    }

    public void setStalineCon(List<String> StalineCon) {
        this.StalineCon = StalineCon;
    }

    /**
     * One bus on the segment. Its nine values go out as six strings, a nested position, then two
     * ints, and the constructor reads them in that order.
     */
    public static class BusPosListBean implements Parcelable {

        private String BusID;
        private String BusName;
        private String StationID;
        private String ArriveTime;
        private String ArriveStaInfo;
        private String NextStaInfo;
        private BusPostionBean BusPostion;
        private int Productid;
        private int SubRouteID;

        public String getBusID() {
            return BusID;
        }

        public void setBusID(String BusID) {
            this.BusID = BusID;
        }

        public String getBusName() {
            return BusName;
        }

        public void setBusName(String BusName) {
            this.BusName = BusName;
        }

        public String getStationID() {
            return StationID;
        }

        public void setStationID(String StationID) {
            this.StationID = StationID;
        }

        public String getArriveTime() {
            return ArriveTime;
        }

        public void setArriveTime(String ArriveTime) {
            this.ArriveTime = ArriveTime;
        }

        public String getArriveStaInfo() {
            return ArriveStaInfo;
        }

        public void setArriveStaInfo(String ArriveStaInfo) {
            this.ArriveStaInfo = ArriveStaInfo;
        }

        public String getNextStaInfo() {
            return NextStaInfo;
        }

        public void setNextStaInfo(String NextStaInfo) {
            this.NextStaInfo = NextStaInfo;
        }

        public BusPostionBean getBusPostion() {
            return BusPostion;
        }

        public void setBusPostion(BusPostionBean BusPostion) {
            this.BusPostion = BusPostion;
        }

        public int getProductid() {
            return Productid;
        }

        public void setProductid(int Productid) {
            this.Productid = Productid;
        }

        public int getSubRouteID() {
            return SubRouteID;
        }

        public void setSubRouteID(int SubRouteID) {
            this.SubRouteID = SubRouteID;
        }

        /**
         * Distinct from the same-named position class in BusListResponse. Same two doubles, but a
         * different type, so one cannot stand in for the other.
         */
        public static class BusPostionBean implements Parcelable {

            private double Longitude;
            private double Latitude;

            public double getLongitude() {
                return Longitude;
            }

            public void setLongitude(double Longitude) {
                this.Longitude = Longitude;
            }

            public double getLatitude() {
                return Latitude;
            }

            public void setLatitude(double Latitude) {
                this.Latitude = Latitude;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * As with the other position class, both values are doubles. A swapped read order
             * would not fail, but it would exchange Longitude and Latitude.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(this.Longitude);
                dest.writeDouble(this.Latitude);
            }

            public BusPostionBean() {
            }

            /**
             * Reads Longitude first, then Latitude, matching writeToParcel.
             */
            protected BusPostionBean(Parcel in) {
                this.Longitude = in.readDouble();
                this.Latitude = in.readDouble();
            }

            /**
             * Found by readParcelable when a BusPosListBean's position is read back.
             */
            public static final Parcelable.Creator<BusPostionBean> CREATOR = new Parcelable.Creator<BusPostionBean>() {
                @Override
                public BusPostionBean createFromParcel(Parcel source) {
                    return new BusPostionBean(source);
                }

                @Override
                public BusPostionBean[] newArray(int size) {
                    return new BusPostionBean[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This order is a contract with the Parcel constructor below. Adding a field means adding
         * it at the same point in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.BusID);
            dest.writeString(this.BusName);
            dest.writeString(this.StationID);
            dest.writeString(this.ArriveTime);
            dest.writeString(this.ArriveStaInfo);
            dest.writeString(this.NextStaInfo);
            // Written with its class name first, so a null position survives as null.
            dest.writeParcelable(this.BusPostion, flags);
            dest.writeInt(this.Productid);
            dest.writeInt(this.SubRouteID);
        }

        public BusPosListBean() {
        }

        /**
         * Reads strings, then the position, then two ints, mirroring the write order.
         */
        protected BusPosListBean(Parcel in) {
            this.BusID = in.readString();
            this.BusName = in.readString();
            this.StationID = in.readString();
            this.ArriveTime = in.readString();
            this.ArriveStaInfo = in.readString();
            this.NextStaInfo = in.readString();
            // The class loader resolves the position class name that writeParcelable recorded.
            this.BusPostion = in.readParcelable(BusPostionBean.class.getClassLoader());
            this.Productid = in.readInt();
            this.SubRouteID = in.readInt();
        }

        /**
         * Used by the outer response's constructor to rebuild each element of BusPosList.
         */
        public static final Parcelable.Creator<BusPosListBean> CREATOR = new Parcelable.Creator<BusPosListBean>() {
            @Override
            public BusPosListBean createFromParcel(Parcel source) {
                return new BusPosListBean(source);
            }

            @Override
            public BusPosListBean[] newArray(int size) {
                return new BusPosListBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints, a string, a typed list, then a string list. Changing this order without
        // changing the constructor would misread every later value.
        dest.writeInt(this.RouteID);
        dest.writeInt(this.SegmentID);
        dest.writeString(this.IsEnd);
        dest.writeTypedList(this.BusPosList);
        dest.writeStringList(this.StalineCon);
    }

    public BusRealPlaceResponse() {
    }

    /**
     * Reads the five values in the order writeToParcel wrote them.
     */
    protected BusRealPlaceResponse(Parcel in) {
        this.RouteID = in.readInt();
        this.SegmentID = in.readInt();
        this.IsEnd = in.readString();
        // The list is rebuilt as a new ArrayList through BusPosListBean.CREATOR; a list written as
        // null reads back as null.
        this.BusPosList = in.createTypedArrayList(BusPosListBean.CREATOR);
        this.StalineCon = in.createStringArrayList();
    }

    /**
     * Rebuilds a whole response from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<BusRealPlaceResponse> CREATOR = new Parcelable.Creator<BusRealPlaceResponse>() {
        @Override
        public BusRealPlaceResponse createFromParcel(Parcel source) {
            return new BusRealPlaceResponse(source);
        }

        @Override
        public BusRealPlaceResponse[] newArray(int size) {
            return new BusRealPlaceResponse[size];
        }
    };
}
