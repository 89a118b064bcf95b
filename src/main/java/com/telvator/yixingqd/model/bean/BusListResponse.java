/*
 * Models a list of bus routes at a station, with live data for each vehicle. The outer response
 * only holds the list of route beans. Each route bean, its realtime vehicle entries, and each
 * vehicle's position implement Android's Parcelable, so they can be flattened into a Parcel. Each
 * Parcelable type writes its fields in a fixed order, and its Parcel constructor must read them
 * back in that same order. Each CREATOR rebuilds an instance through that constructor, and the
 * route bean uses the vehicle CREATOR to rebuild its nested list.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Not Parcelable itself. To pass this data through a Parcel, the BusInfoBean items of data are
 * parceled instead.
 */
public class BusListResponse {


    /**
     * The returned list is the stored reference, and it is null until setData is called.
     */
    private List<BusInfoBean> data;

    public List<BusInfoBean> getData() {
        return data;
    }

    public void setData(List<BusInfoBean> data) {
        this.data = data;
    }

    /**
     * One route at one station. Its writeToParcel and Parcel constructor must stay in step: nine
     * values go out in the order RouteID, StationID, StationName, RouteName, EndStaInfo,
     * FirstTime, LastTime, FirtLastShiftInfo, RealtimeInfoList, and come back in the same order.
     */
    public static class BusInfoBean implements Parcelable{

        private int RouteID;
        private String StationID;
        private String StationName;
        private String RouteName;
        private String EndStaInfo;
        private String FirstTime;
        private String LastTime;
        private String FirtLastShiftInfo;
        /**
         * Parceled with writeTypedList and rebuilt through RealtimeInfoBean.CREATOR, so every
         * element must be a RealtimeInfoBean.
         */
        private List<RealtimeInfoBean> RealtimeInfoList;

        public int getRouteID() {
            return RouteID;
        }

        public void setRouteID(int RouteID) {
            this.RouteID = RouteID;
        }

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

        public String getRouteName() {
            return RouteName;
        }

        public void setRouteName(String RouteName) {
            this.RouteName = RouteName;
        }

        public String getEndStaInfo() {
            return EndStaInfo;
        }

        public void setEndStaInfo(String EndStaInfo) {
            this.EndStaInfo = EndStaInfo;
        }

        public String getFirstTime() {
            return FirstTime;
        }

        public void setFirstTime(String FirstTime) {
            this.FirstTime = FirstTime;
        }

        public String getLastTime() {
            return LastTime;
        }

        public void setLastTime(String LastTime) {
            this.LastTime = LastTime;
        }

        public String getFirtLastShiftInfo() {
            return FirtLastShiftInfo;
        }

        public void setFirtLastShiftInfo(String FirtLastShiftInfo) {
            this.FirtLastShiftInfo = FirtLastShiftInfo;
        }

        public List<RealtimeInfoBean> getRealtimeInfoList() {
            return RealtimeInfoList;
        }

        public void setRealtimeInfoList(List<RealtimeInfoBean> RealtimeInfoList) {
            this.RealtimeInfoList = RealtimeInfoList;
        }

        /**
         * Live data for one vehicle on the route. It writes sixteen values, strings and ints mixed
         * with a nested position, and its Parcel constructor reads the same sixteen in the same
         * order.
         */
        public static class RealtimeInfoBean implements Parcelable{

            private String BusID;
            private String BusName;
            private String ArriveStaName;
            private String ArriveTime;
            /**
             * The nested position is not flattened inline. It is written with writeParcelable,
             * which records its class before its contents.
             */
            private BusPostionBean BusPostion;
            private String StationID;
            private int SpaceNum;
            private int RunTime;
            private int ISLast;
            private String ForeCastInfo1;
            private String ForeCastInfo2;
            private String Areaconglevel;
            private String Temperature;
            private int Productid;
            private int SubRouteID;
            private int LeaveOrStop;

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

            public String getArriveStaName() {
                return ArriveStaName;
            }

            public void setArriveStaName(String ArriveStaName) {
                this.ArriveStaName = ArriveStaName;
            }

            public String getArriveTime() {
                return ArriveTime;
            }

            public void setArriveTime(String ArriveTime) {
                this.ArriveTime = ArriveTime;
            }

            public BusPostionBean getBusPostion() {
                return BusPostion;
            }

            public void setBusPostion(BusPostionBean BusPostion) {
                this.BusPostion = BusPostion;
            }

            public String getStationID() {
                return StationID;
            }

            public void setStationID(String StationID) {
                this.StationID = StationID;
            }

            public int getSpaceNum() {
                return SpaceNum;
            }

            public void setSpaceNum(int SpaceNum) {
                this.SpaceNum = SpaceNum;
            }

            public int getRunTime() {
                return RunTime;
            }

            public void setRunTime(int RunTime) {
                this.RunTime = RunTime;
            }

            public int getISLast() {
                return ISLast;
            }

            public void setISLast(int ISLast) {
                this.ISLast = ISLast;
            }

            public String getForeCastInfo1() {
                return ForeCastInfo1;
            }

            public void setForeCastInfo1(String ForeCastInfo1) {
                this.ForeCastInfo1 = ForeCastInfo1;
            }

            public String getForeCastInfo2() {
                return ForeCastInfo2;
            }

            public void setForeCastInfo2(String ForeCastInfo2) {
                this.ForeCastInfo2 = ForeCastInfo2;
            }

            public String getAreaconglevel() {
                return Areaconglevel;
            }

            public void setAreaconglevel(String Areaconglevel) {
                this.Areaconglevel = Areaconglevel;
            }

            public String getTemperature() {
                return Temperature;
            }

            public void setTemperature(String Temperature) {
                this.Temperature = Temperature;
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

            public int getLeaveOrStop() {
                return LeaveOrStop;
            }

            public void setLeaveOrStop(int LeaveOrStop) {
                this.LeaveOrStop = LeaveOrStop;
            }
            /**
             * A separate class from the BusPostionBean nested in BusRealPlaceResponse, even though
             * both have two doubles with the same layout. The types are not interchangeable.
             */
            public static class BusPostionBean implements Parcelable{

                /**
                 * Android looks up this static CREATOR when readParcelable meets this class's name
                 * in a Parcel; without it, reading a RealtimeInfoBean would fail at the position
                 * field.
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

                /**
                 * Returning 0 declares that the parceled data holds no file descriptors, which is
                 * true since only two doubles are written.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Longitude goes first and Latitude second. Both are doubles, so if the
                    // constructor below swapped its reads, nothing would fail and the coordinates
                    // would quietly trade places. For example, a stored 120.3, 36.0 would come
                    // back as 36.0, 120.3.
                    dest.writeDouble(this.Longitude);
                    dest.writeDouble(this.Latitude);
                }

                /**
                 * Lets a position be built empty and filled through the setters; both coordinates
                 * start at 0.0.
                 */
                public BusPostionBean() {
                }

                /**
                 * Reads in the order writeToParcel writes.
                 */
                protected BusPostionBean(Parcel in) {
                    this.Longitude = in.readDouble();
                    this.Latitude = in.readDouble();
                }

            }
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * This order is a contract with the Parcel constructor below. Adding a field means
             * writing it and reading it at the same position in both places; otherwise every later
             * value is read from the wrong bytes.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.BusID);
                dest.writeString(this.BusName);
                dest.writeString(this.ArriveStaName);
                dest.writeString(this.ArriveTime);
                // A null position is written as a null marker, and readParcelable turns it back
                // into null, so BusPostion can be unset when parceled.
                dest.writeParcelable(this.BusPostion, flags);
                dest.writeString(this.StationID);
                dest.writeInt(this.SpaceNum);
                dest.writeInt(this.RunTime);
                dest.writeInt(this.ISLast);
                dest.writeString(this.ForeCastInfo1);
                dest.writeString(this.ForeCastInfo2);
                dest.writeString(this.Areaconglevel);
                dest.writeString(this.Temperature);
                dest.writeInt(this.Productid);
                dest.writeInt(this.SubRouteID);
                dest.writeInt(this.LeaveOrStop);
            }

            public RealtimeInfoBean() {
            }

            /**
             * Each read consumes the next value in the Parcel, so this sequence must match
             * writeToParcel value for value.
             */
            protected RealtimeInfoBean(Parcel in) {
                this.BusID = in.readString();
                this.BusName = in.readString();
                this.ArriveStaName = in.readString();
                this.ArriveTime = in.readString();
                // The class loader lets Android resolve the class name that writeParcelable
                // recorded, then reach that class's CREATOR.
                this.BusPostion = in.readParcelable(BusPostionBean.class.getClassLoader());
                this.StationID = in.readString();
                this.SpaceNum = in.readInt();
                this.RunTime = in.readInt();
                this.ISLast = in.readInt();
                this.ForeCastInfo1 = in.readString();
                this.ForeCastInfo2 = in.readString();
                this.Areaconglevel = in.readString();
                this.Temperature = in.readString();
                this.Productid = in.readInt();
                this.SubRouteID = in.readInt();
                this.LeaveOrStop = in.readInt();
            }

            /**
             * BusInfoBean's Parcel constructor passes this CREATOR to createTypedArrayList to
             * rebuild each vehicle entry.
             */
            public static final Parcelable.Creator<RealtimeInfoBean> CREATOR = new Parcelable.Creator<RealtimeInfoBean>() {
                @Override
                public RealtimeInfoBean createFromParcel(Parcel source) {
                    return new RealtimeInfoBean(source);
                }

                @Override
                public RealtimeInfoBean[] newArray(int size) {
                    return new RealtimeInfoBean[size];
                }
            };
        }
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * RouteID is written first as an int, and the constructor's first read is readInt to
         * match.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.RouteID);
            dest.writeString(this.StationID);
            dest.writeString(this.StationName);
            dest.writeString(this.RouteName);
            dest.writeString(this.EndStaInfo);
            dest.writeString(this.FirstTime);
            dest.writeString(this.LastTime);
            dest.writeString(this.FirtLastShiftInfo);
            // writeTypedList writes the element count and then each element through its own
            // writeToParcel. A null list is written as -1 and read back as null; an empty list
            // comes back as an empty ArrayList.
            dest.writeTypedList(this.RealtimeInfoList);
        }

        /**
         * Leaves every field at its default (0 or null) for filling through setters.
         */
        public BusInfoBean() {
        }

        /**
         * The fields are read back in the same nine-step order writeToParcel uses.
         */
        protected BusInfoBean(Parcel in) {
            this.RouteID = in.readInt();
            this.StationID = in.readString();
            this.StationName = in.readString();
            this.RouteName = in.readString();
            this.EndStaInfo = in.readString();
            this.FirstTime = in.readString();
            this.LastTime = in.readString();
            this.FirtLastShiftInfo = in.readString();
            // The list comes back as a new ArrayList filled by RealtimeInfoBean.CREATOR, not as
            // the list instance that was written.
            this.RealtimeInfoList = in.createTypedArrayList(RealtimeInfoBean.CREATOR);
        }

        /**
         * Rebuilds a route from a Parcel through the protected constructor and sizes arrays for
         * typed reads.
         */
        public static final Parcelable.Creator<BusInfoBean> CREATOR = new Parcelable.Creator<BusInfoBean>() {
            @Override
            public BusInfoBean createFromParcel(Parcel source) {
                return new BusInfoBean(source);
            }

            @Override
            public BusInfoBean[] newArray(int size) {
                return new BusInfoBean[size];
            }
        };
    }
}
