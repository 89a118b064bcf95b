/*
 * Models a route-and-stop list reply as a tree of Android Parcelable beans. The top-level response
 * holds route entries, each route holds segments, and each segment holds its stations and its bus
 * position entries; stations and buses each carry a latitude/longitude pair. Every level writes
 * its fields to a Parcel in a fixed order, and its Parcel constructor reads the same fields back
 * in the same order, so a whole tree can be passed between Android components and rebuilt. The top
 * level uses typed-list calls, while lower levels use writeList/readList, which store each
 * element's class name and resolve it through a class loader. Apart from the nested lists and
 * positions, every value is kept as a string.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level holder whose only state is the data list, which is also the only thing it writes to a
 * parcel.
 */
public class RouteStopListResponse implements Parcelable {

    /**
     * May be null: writeTypedList then stores a count of -1 and createTypedArrayList returns null,
     * so null survives a round trip and an empty list comes back empty.
     */
    private List<BusStopInfoBean> data;

    public List<BusStopInfoBean> getData() {
        return data;
    }

    public void setData(List<BusStopInfoBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Relies on List.toString and each BusStopInfoBean's toString. SegmentListBean has no
        // toString override, so segments inside the output print as class name and hash.
        return "RouteStopListResponse{" +
                "data=" + data +
                '}';
    }

    /**
     * One route entry. Flag-like values such as IsBRT, Ismainsub and IsNewData are plain strings,
     * and nothing here checks or parses them.
     */
    public static class BusStopInfoBean implements Parcelable {

        /**
         * Called by createTypedArrayList in the top-level Parcel constructor. readList also finds
         * it by reflection, so it must stay public static and keep the name CREATOR.
         */
        public static final Creator<BusStopInfoBean> CREATOR = new Creator<BusStopInfoBean>() {
            @Override
            public BusStopInfoBean createFromParcel(Parcel in) {
                return new BusStopInfoBean(in);
            }

            @Override
            public BusStopInfoBean[] newArray(int size) {
                return new BusStopInfoBean[size];
            }
        };

        private String TimeStamp; //时间戳
        private String RouteType; //路线类别
        private String BrotherRoute;//兄弟路线
        private String IsBRT;     //是否是BRT
        private String Ismainsub;  //双向环标志
        private String IsNewData;  //数据是否为最新
        private String RouteID;    //路线编号
        private String RouteName;  //公交路线名称
        private String RouteMemo;  //路线备注
        /**
         * Null until setSegmentList runs. After a parcel round trip it is never null: writeList
         * stores a null list as a count of -1, and readList then adds nothing to the empty
         * ArrayList the constructor created.
         */
        private List<SegmentListBean> SegmentList;//线路信息分段数组

        /**
         * Leaves every field null until the setters run.
         */
        public BusStopInfoBean() {
        }

        public String getBrotherRoute() {
            return BrotherRoute;
        }

        public String getIsBRT() {
            return IsBRT;
        }

        public String getIsNewData() {
            return IsNewData;
        }

        public String getIsmainsub() {
            return Ismainsub;
        }

        public String getRouteID() {
            return RouteID;
        }

        public String getRouteMemo() {
            return RouteMemo;
        }

        public String getRouteName() {
            return RouteName;
        }

        public String getRouteType() {
            return RouteType;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made by the caller show up in
         * this bean and in anything written from it later.
         */
        public List<SegmentListBean> getSegmentList() {
            return SegmentList;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public void setBrotherRoute(String brotherRoute) {
            BrotherRoute = brotherRoute;
        }

        public void setIsBRT(String isBRT) {
            IsBRT = isBRT;
        }

        public void setIsNewData(String isNewData) {
            IsNewData = isNewData;
        }

        public void setIsmainsub(String ismainsub) {
            Ismainsub = ismainsub;
        }

        public void setRouteID(String routeID) {
            RouteID = routeID;
        }

        public void setRouteMemo(String routeMemo) {
            RouteMemo = routeMemo;
        }

        public void setRouteName(String routeName) {
            RouteName = routeName;
        }

        public void setRouteType(String routeType) {
            RouteType = routeType;
        }

        public void setSegmentList(List<SegmentListBean> segmentList) {
            SegmentList = segmentList;
        }

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        /**
         * One segment of a route. It holds timetable and map-id strings, the ordered station list
         * and the bus position list. The lists keep whatever order they were given; nothing here
         * sorts them.
         */
        public static class SegmentListBean implements Parcelable {

            /**
             * Looked up by reflection when readList rebuilds SegmentList, so the name and the
             * public static modifiers are required.
             */
            public static final Creator<SegmentListBean> CREATOR = new Creator<SegmentListBean>() {
                @Override
                public SegmentListBean createFromParcel(Parcel in) {
                    return new SegmentListBean(in);
                }

                @Override
                public SegmentListBean[] newArray(int size) {
                    return new SegmentListBean[size];
                }
            };

            private String Amapid;  //高德地图ID
            private String NormalTimeSpan;   //平时班次时间描述
            private String LastTime;    //最后班次时间
            private String DrawType; //绘图类型
            private String FirstTime; //首班次时间
            private String Memos;   //备注
            private String RoutePrice;//票价
            private String FirtLastShiftInfo2;//首末班车时间
            private String Baidumapid;//百度地图ID
            private String SegmentName;//线路名称
            private String FirtLastShiftInfo; //首末班车时间
            private String SegmentID; //路线ID
            private String RunDirection; //运行方向
            private String PeakTimeSpan; //高峰时间班次
            private List<StationListBean> StationList;
            private List<BusPosListBean> BusPosList;

            /**
             * Leaves every field null, including both lists, until the setters run.
             */
            public SegmentListBean() {
            }

            public String getAmapid() {
                return Amapid;
            }

            public String getBaidumapid() {
                return Baidumapid;
            }

            public List<BusPosListBean> getBusPosList() {
                return BusPosList;
            }

            public String getDrawType() {
                return DrawType;
            }

            public String getFirstTime() {
                return FirstTime;
            }

            public String getFirtLastShiftInfo() {
                return FirtLastShiftInfo;
            }

            public String getFirtLastShiftInfo2() {
                return FirtLastShiftInfo2;
            }

            public String getLastTime() {
                return LastTime;
            }

            public String getMemos() {
                return Memos;
            }

            public String getNormalTimeSpan() {
                return NormalTimeSpan;
            }

            public String getPeakTimeSpan() {
                return PeakTimeSpan;
            }

            public String getRoutePrice() {
                return RoutePrice;
            }

            public String getRunDirection() {
                return RunDirection;
            }

            public String getSegmentID() {
                return SegmentID;
            }

            public String getSegmentName() {
                return SegmentName;
            }

            public List<StationListBean> getStationList() {
                return StationList;
            }

            public void setAmapid(String amapid) {
                Amapid = amapid;
            }

            public void setBaidumapid(String baidumapid) {
                Baidumapid = baidumapid;
            }

            public void setBusPosList(List<BusPosListBean> busPosList) {
                BusPosList = busPosList;
            }

            public void setDrawType(String drawType) {
                DrawType = drawType;
            }

            public void setFirstTime(String firstTime) {
                FirstTime = firstTime;
            }

            public void setFirtLastShiftInfo(String firtLastShiftInfo) {
                FirtLastShiftInfo = firtLastShiftInfo;
            }

            public void setFirtLastShiftInfo2(String firtLastShiftInfo2) {
                FirtLastShiftInfo2 = firtLastShiftInfo2;
            }

            public void setLastTime(String lastTime) {
                LastTime = lastTime;
            }

            public void setMemos(String memos) {
                Memos = memos;
            }

            public void setNormalTimeSpan(String normalTimeSpan) {
                NormalTimeSpan = normalTimeSpan;
            }

            public void setPeakTimeSpan(String peakTimeSpan) {
                PeakTimeSpan = peakTimeSpan;
            }

            public void setRoutePrice(String routePrice) {
                RoutePrice = routePrice;
            }

            public void setRunDirection(String runDirection) {
                RunDirection = runDirection;
            }

            public void setSegmentID(String segmentID) {
                SegmentID = segmentID;
            }

            public void setSegmentName(String segmentName) {
                SegmentName = segmentName;
            }

            public void setStationList(List<StationListBean> stationList) {
                StationList = stationList;
            }


            /**
             * Zero means the stream carries no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(Amapid);
                dest.writeString(NormalTimeSpan);
                dest.writeString(LastTime);
                dest.writeString(DrawType);
                dest.writeString(FirstTime);
                dest.writeString(Memos);
                dest.writeString(RoutePrice);
                dest.writeString(FirtLastShiftInfo2);
                dest.writeString(Baidumapid);
                dest.writeString(SegmentName);
                dest.writeString(FirtLastShiftInfo);
                dest.writeString(SegmentID);
                dest.writeString(RunDirection);
                dest.writeString(PeakTimeSpan);
                // writeList passes each element to writeValue, which writes the StationListBean
                // class name before its fields. The reader therefore needs a class loader that can
                // see that class.
                dest.writeList(StationList);
                dest.writeList(BusPosList);
            }

            protected SegmentListBean(Parcel in) {
                Amapid = in.readString();
                NormalTimeSpan = in.readString();
                LastTime = in.readString();
                DrawType = in.readString();
                FirstTime = in.readString();
                Memos = in.readString();
                RoutePrice = in.readString();
                FirtLastShiftInfo2 = in.readString();
                Baidumapid = in.readString();
                SegmentName = in.readString();
                FirtLastShiftInfo = in.readString();
                SegmentID = in.readString();
                RunDirection = in.readString();
                PeakTimeSpan = in.readString();
                // readList appends into the list it is given, so a fresh ArrayList must exist
                // first. A list written as null or empty comes back as an empty list, not null.
                StationList = new ArrayList<>();
                // The class loader of StationListBean is used to resolve the class name stored
                // with each element and then its CREATOR.
                in.readList(StationList, StationListBean.class.getClassLoader());
                BusPosList = new ArrayList<>();
                in.readList(BusPosList, BusPosListBean.class.getClassLoader());
            }

            /**
             * One stop on a segment. The position is a nested bean, and the distance is stored as
             * text but read back as an int.
             */
            public static class StationListBean implements Parcelable {
                /**
                 * Used by readList, through reflection, to rebuild each station.
                 */
                public static final Parcelable.Creator<StationListBean> CREATOR = new Creator<StationListBean>() {
                    @Override
                    public StationListBean createFromParcel(Parcel source) {
                        return new StationListBean(source);
                    }

                    @Override
                    public StationListBean[] newArray(int size) {
                        return new StationListBean[size];
                    }
                };
                /**
                 * Public and not part of the parcel stream, so a copy rebuilt from a parcel always
                 * has it at 0, whatever the source held.
                 */
                public int showPlace;
                private String StationID; //车站ID
                private String expArriveBusStaNum;
                /**
                 * Kept as text; getDistance is the only accessor and converts it on every call.
                 */
                private String distance; //距离
                private String Speed;//速度
                /**
                 * May be null. writeParcelable then writes a null class name, and readParcelable
                 * returns null.
                 */
                private StationPostionBean StationPostion;
                private String DualSerial;//是否为双向连续站点
                private String StationNO;//车站编号
                private String stopBusStaNum; //经停车次
                private String StationSort;//站点顺序号
                private String StationSectionList; //所属路线
                private String StationName;//车站名称
                private String Stationmemo;//备注

                public StationListBean() {
                }

                public String getExpArriveBusStaNum() {
                    return expArriveBusStaNum;
                }

                public String getDualSerial() {
                    return DualSerial;
                }

                public String getSpeed() {
                    return Speed;
                }

                public String getStationID() {
                    return StationID;
                }

                public String getStationNO() {
                    return StationNO;
                }

                public String getStationName() {
                    return StationName;
                }

                public StationPostionBean getStationPostion() {
                    return StationPostion;
                }

                public String getStationSectionList() {
                    return StationSectionList;
                }

                public String getStationSort() {
                    return StationSort;
                }

                public String getStationmemo() {
                    return Stationmemo;
                }

                /**
                 * Parses the stored text with Double.valueOf and casts to int, which truncates
                 * toward zero: "152.9" gives 152 and "-3.7" gives -3. A null distance throws
                 * NullPointerException and non-numeric text throws NumberFormatException. NaN
                 * becomes 0, and values beyond the int range clamp to Integer.MAX_VALUE or
                 * MIN_VALUE.
                 */
                public int getDistance() {
                    return (int) Double.valueOf(distance).doubleValue();
                }

                public String getStopBusStaNum() {
                    return stopBusStaNum;
                }

                /**
                 * Takes a String even though getDistance returns an int; the text is stored as
                 * given and only checked when getDistance parses it.
                 */
                public void setDistance(String distance) {
                    this.distance = distance;
                }

                public void setDualSerial(String dualSerial) {
                    DualSerial = dualSerial;
                }

                public void setExpArriveBusStaNum(String expArriveBusStaNum) {
                    this.expArriveBusStaNum = expArriveBusStaNum;
                }

                public void setSpeed(String speed) {
                    Speed = speed;
                }

                public void setStationID(String stationID) {
                    StationID = stationID;
                }

                public void setStationNO(String stationNO) {
                    StationNO = stationNO;
                }

                public void setStationName(String stationName) {
                    StationName = stationName;
                }

                public void setStationPostion(StationPostionBean stationPostion) {
                    StationPostion = stationPostion;
                }

                public void setStationSectionList(String stationSectionList) {
                    StationSectionList = stationSectionList;
                }

                public void setStationSort(String stationSort) {
                    StationSort = stationSort;
                }

                public void setStationmemo(String stationmemo) {
                    Stationmemo = stationmemo;
                }

                public void setStopBusStaNum(String stopBusStaNum) {
                    this.stopBusStaNum = stopBusStaNum;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(StationID);
                    dest.writeString(expArriveBusStaNum);
                    dest.writeString(distance);
                    dest.writeString(Speed);
                    // Writes the StationPostionBean class name and then its two strings, or only a
                    // null marker when the position is absent.
                    dest.writeParcelable(StationPostion, flags);
                    dest.writeString(DualSerial);
                    dest.writeString(StationNO);
                    dest.writeString(stopBusStaNum);
                    dest.writeString(StationSort);
                    dest.writeString(StationSectionList);
                    dest.writeString(StationName);
                    dest.writeString(Stationmemo);
                }

                protected StationListBean(Parcel in) {
                    // Mirrors writeToParcel value for value; a mismatch would put each later
                    // string in the wrong field without any error.
                    StationID = in.readString();
                    expArriveBusStaNum = in.readString();
                    distance = in.readString();
                    Speed = in.readString();
                    // The class loader resolves the class name that writeParcelable stored, then
                    // that class's CREATOR builds the position.
                    StationPostion = in.readParcelable(StationPostionBean.class.getClassLoader());
                    DualSerial = in.readString();
                    StationNO = in.readString();
                    stopBusStaNum = in.readString();
                    StationSort = in.readString();
                    StationSectionList = in.readString();
                    StationName = in.readString();
                    Stationmemo = in.readString();
                }

                /**
                 * Holds a station's latitude and longitude as strings. They are not parsed or
                 * range-checked here.
                 */
                public static class StationPostionBean implements Parcelable {

                    /**
                     * Used by readParcelable, which finds it through the class name stored in the
                     * stream.
                     */
                    public static final Creator<StationPostionBean> CREATOR = new Creator<StationPostionBean>() {
                        @Override
                        public StationPostionBean createFromParcel(Parcel source) {
                            return new StationPostionBean(source);
                        }

                        @Override
                        public StationPostionBean[] newArray(int size) {
                            return new StationPostionBean[size];
                        }
                    };
                    private String Latitude; //地理位置纬度
                    private String Longitude; //地理位置经度

                    public StationPostionBean() {
                    }

                    public String getLatitude() {
                        return Latitude;
                    }

                    public String getLongitude() {
                        return Longitude;
                    }

                    public void setLatitude(String latitude) {
                        Latitude = latitude;
                    }

                    public void setLongitude(String longitude) {
                        Longitude = longitude;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.Latitude);
                        dest.writeString(this.Longitude);
                    }

                    protected StationPostionBean(Parcel in) {
                        this.Latitude = in.readString();
                        this.Longitude = in.readString();
                    }
                }
            }

            /**
             * One bus position entry on a segment. StationID is only stored as a string; nothing
             * here matches it against a StationListBean.
             */
            public static class BusPosListBean implements Parcelable {

                /**
                 * Looked up by reflection when readList rebuilds BusPosList.
                 */
                public static final Parcelable.Creator<BusPosListBean> CREATOR = new Creator<BusPosListBean>() {
                    @Override
                    public BusPosListBean createFromParcel(Parcel source) {
                        return new BusPosListBean(source);
                    }

                    @Override
                    public BusPosListBean[] newArray(int size) {
                        return new BusPosListBean[size];
                    }
                };

                private String BusID; //公交车ID
                private String Productid;
                private String BusName;
                private String StationID; //车站ID
                private String ArriveTime; //到站时间
                private String ArriveStaInfo; //到站信息
                private String NextStaInfo; //下一站信息
                private BusPostionBean BusPostion; //公交车的位置，其中有Latitude和Longitude。
                private String SubRouteID; //支线ID

                public BusPosListBean() {
                }

                public String getArriveStaInfo() {
                    return ArriveStaInfo;
                }

                public String getArriveTime() {
                    return ArriveTime;
                }

                public String getBusID() {
                    return BusID;
                }

                public String getBusName() {
                    return BusName;
                }

                public BusPostionBean getBusPostion() {
                    return BusPostion;
                }

                public String getNextStaInfo() {
                    return NextStaInfo;
                }

                public String getProductid() {
                    return Productid;
                }

                public String getStationID() {
                    return StationID;
                }

                public String getSubRouteID() {
                    return SubRouteID;
                }

                public void setArriveStaInfo(String arriveStaInfo) {
                    ArriveStaInfo = arriveStaInfo;
                }

                public void setArriveTime(String arriveTime) {
                    ArriveTime = arriveTime;
                }

                public void setBusID(String busID) {
                    BusID = busID;
                }

                public void setBusName(String busName) {
                    BusName = busName;
                }

                public void setBusPostion(BusPostionBean busPostion) {
                    BusPostion = busPostion;
                }

                public void setNextStaInfo(String nextStaInfo) {
                    NextStaInfo = nextStaInfo;
                }

                public void setProductid(String productid) {
                    Productid = productid;
                }

                public void setStationID(String stationID) {
                    StationID = stationID;
                }

                public void setSubRouteID(String subRouteID) {
                    SubRouteID = subRouteID;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(BusID);
                    dest.writeString(Productid);
                    dest.writeString(BusName);
                    dest.writeString(StationID);
                    dest.writeString(ArriveTime);
                    dest.writeString(ArriveStaInfo);
                    dest.writeString(NextStaInfo);
                    // Writes the BusPostionBean class name and its two strings, or only a null
                    // marker when no position is set.
                    dest.writeParcelable(BusPostion, flags);
                    dest.writeString(SubRouteID);
                }

                protected BusPosListBean(Parcel in) {
                    // Must stay in step with writeToParcel; all of these except one are strings,
                    // so a misordered read goes unnoticed.
                    BusID = in.readString();
                    Productid = in.readString();
                    BusName = in.readString();
                    StationID = in.readString();
                    ArriveTime = in.readString();
                    ArriveStaInfo = in.readString();
                    NextStaInfo = in.readString();
                    // Returns null when a null marker was written, so callers of getBusPostion
                    // must allow for null.
                    BusPostion = in.readParcelable(BusPostionBean.class.getClassLoader());
                    SubRouteID = in.readString();
                }

                /**
                 * Same two-string layout as StationPostionBean but a separate class. Because
                 * writeParcelable records the concrete class name, each is rebuilt as the type it
                 * was written as.
                 */
                public static class BusPostionBean implements Parcelable {

                    public static final Parcelable.Creator<BusPostionBean> CREATOR = new Creator<BusPostionBean>() {
                        @Override
                        public BusPostionBean createFromParcel(Parcel source) {
                            return new BusPostionBean(source);
                        }

                        @Override
                        public BusPostionBean[] newArray(int size) {
                            return new BusPostionBean[size];
                        }
                    };
                    private String Latitude;
                    private String Longitude;

                    public BusPostionBean() {
                    }

                    public String getLatitude() {
                        return Latitude;
                    }

                    public String getLongitude() {
                        return Longitude;
                    }

                    public void setLatitude(String latitude) {
                        Latitude = latitude;
                    }

                    public void setLongitude(String longitude) {
                        Longitude = longitude;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(Latitude);
                        dest.writeString(Longitude);
                    }

                    protected BusPostionBean(Parcel in) {
                        Latitude = in.readString();
                        Longitude = in.readString();
                    }
                }
            }
        }

        @Override
        public String toString() {
            // Prints the route fields in quotes. SegmentList goes through List.toString, so it
            // prints "null" when the list is unset.
            return "BusStopInfoBean{" +
                    "TimeStamp='" + TimeStamp + '\'' +
                    ", RouteType='" + RouteType + '\'' +
                    ", BrotherRoute='" + BrotherRoute + '\'' +
                    ", IsBRT='" + IsBRT + '\'' +
                    ", Ismainsub='" + Ismainsub + '\'' +
                    ", IsNewData='" + IsNewData + '\'' +
                    ", RouteID='" + RouteID + '\'' +
                    ", RouteName='" + RouteName + '\'' +
                    ", RouteMemo='" + RouteMemo + '\'' +
                    ", SegmentList=" + SegmentList +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(TimeStamp);
            dest.writeString(RouteType);
            dest.writeString(BrotherRoute);
            dest.writeString(IsBRT);
            dest.writeString(Ismainsub);
            dest.writeString(IsNewData);
            dest.writeString(RouteID);
            dest.writeString(RouteName);
            dest.writeString(RouteMemo);
            // Each segment is stored with its class name through writeValue, which recurses into
            // the segment's own writeToParcel.
            dest.writeList(SegmentList);
        }

        protected BusStopInfoBean(Parcel in) {
            // Reads the nine strings in write order before the list.
            TimeStamp = in.readString();
            RouteType = in.readString();
            BrotherRoute = in.readString();
            IsBRT = in.readString();
            Ismainsub = in.readString();
            IsNewData = in.readString();
            RouteID = in.readString();
            RouteName = in.readString();
            RouteMemo = in.readString();
            // readList fills an existing list, so one is created here. A list written as null
            // comes back empty instead of null.
            SegmentList = new ArrayList<>();
            in.readList(SegmentList, SegmentListBean.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
    }

    /**
     * Leaves data null until setData runs.
     */
    public RouteStopListResponse() {
    }

    protected RouteStopListResponse(Parcel in) {
        // Must use the same element type as the writer: createTypedArrayList reads the count and
        // calls BusStopInfoBean.CREATOR for each element, with no class names in the stream.
        this.data = in.createTypedArrayList(BusStopInfoBean.CREATOR);
    }

    /**
     * Entry point Android uses to rebuild the whole response tree from a parcel.
     */
    public static final Parcelable.Creator<RouteStopListResponse> CREATOR = new Parcelable.Creator<RouteStopListResponse>() {
        @Override
        public RouteStopListResponse createFromParcel(Parcel source) {
            return new RouteStopListResponse(source);
        }

        @Override
        public RouteStopListResponse[] newArray(int size) {
            return new RouteStopListResponse[size];
        }
    };
}
