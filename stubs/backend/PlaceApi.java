// Stand-in for the app's backend (the real server can't be had): places around the caller.
// HisI/getpark.do (getpnrpark, getParkRules, getRemainingParkingCardNew, getThirdPartyInfo),
// HisI/chargeapi.do (chargeinfo, chargeDetail, equipinfo, startcharge, charging, stopcharge),
// the bus actions of HisI/carinter.do (getbusinfo, stationinfo, getBusPostion, getstatbyid),
// HisI/discountMallAction.do, HisI/parkInspect.do, HisI/ccbencryptor.do and the HisI/html pages.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.m;

class PlaceApi {

    /** The position the app looks at: move_lat/move_lng (map moved) else lat/lng. */
    static double[] where(Req r) {
        String lat = r.get("move_lat", r.need("lat")), lng = r.get("move_lng", r.need("lng"));
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NumberFormatException e) {
            throw new Fail("参数错误lat/lng");
        }
    }

    static int dist(double[] at, JsonObject o, String latKey, String lngKey) {
        return Store.distance(at[0], at[1], o.get(latKey).getAsDouble(), o.get(lngKey).getAsDouble());
    }

    /** Parks ordered by distance; a map of id -> reservations taken lowers "empty". */
    static Object getpark(Store s, String action, Req r) {
        switch (action) {
            case "getpnrpark": {
                String comid = r.get("comid");
                double[] at = comid != null && r.get("lat") == null ? null : where(r);
                int kind = r.num("parktype", 0);
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : s.parks()) {
                    JsonObject p = e.getAsJsonObject();
                    if (comid != null ? !comid.equals(p.get("id").getAsString())
                            : kind >= 2 && kind <= 4 && p.get("kind").getAsInt() != kind) continue;
                    int d = at == null ? 0 : dist(at, p, "lat", "lng");
                    if (comid == null && d > 5000) continue;
                    list.add(parkInfo(s, p, d, r.base));
                }
                list.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
                return m("suggid", "", "data", list);
            }
            case "getParkRules":
                return rules(park(s, r.need("parkid")));
            case "getRemainingParkingCardNew": {
                JsonObject park = park(s, r.need("comid"));
                int type = r.num("cardtype", 1);
                if (!park.has("cards")) throw new Fail("该停车场不办理停车卡");
                int count = park.get("cards").getAsInt();
                String plate = r.get("carNumber") == null ? null : r.get("carNumber").replace("·", "");
                List<Object> data = new ArrayList<>();
                Calendar c = dayStart(System.currentTimeMillis());
                if (type == 2) c.set(Calendar.DAY_OF_MONTH, 1);
                int months = type == 3 ? 3 : type == 4 ? 12 : type == 5 ? 6 : 1;   // season, year, half-year periods from today
                for (int i = 0; i < (type == 1 ? 30 : type == 2 ? 12 : 3); i++) {
                    long start = c.getTimeInMillis();
                    c.add(type == 1 ? Calendar.DAY_OF_MONTH : Calendar.MONTH, months);
                    long end = c.getTimeInMillis() - 1000;
                    int left = count - sold(s, park, start / 1000, end / 1000);
                    boolean bought = plate != null && owned(s, park, plate, start / 1000, end / 1000);   // count -1: this plate has it
                    data.add(m("card_starttime", start, "card_endtime", end, "count", bought ? -1 : count, "remaining_number", Math.max(left, 0)));
                }
                return m("ret", "1", "msg", "", "currentTime", System.currentTimeMillis(), "totalNubmer", count,
                        "cardType", type, "parkId", park.get("id").getAsInt(), "data", data);
            }
            case "getThirdPartyInfo": {
                User u = AccountApi.who(s, r);
                JsonObject park = park(s, r.need("comid"));
                return m("authId", "U" + u.uid, "park_uuid", "PK" + park.get("id").getAsString());
            }
            default:
                return null;
        }
    }

    static JsonObject park(Store s, String id) {
        JsonObject p = s.park(id);
        if (p == null) throw new Fail("停车场不存在");
        return p;
    }

    static Calendar dayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Whether the plate holds a paid card of this park overlapping [from, to] seconds. */
    static boolean owned(Store s, JsonObject park, String plate, long from, long to) {
        for (User u : s.users.values()) {
            for (Store.CardOrder c : u.cards) {
                if (c.park_id.equals(park.get("id").getAsString()) && c.car_number.equals(plate) && "1".equals(c.payment_status)
                        && Long.parseLong(c.card_starttime) <= to && Long.parseLong(c.card_endtime) >= from) return true;
            }
        }
        return false;
    }

    /** Card orders (unpaid or paid) of this park overlapping [from, to] seconds. */
    static int sold(Store s, JsonObject park, long from, long to) {
        int n = 0;
        for (User u : s.users.values()) {
            for (Store.CardOrder c : u.cards) {
                if (c.park_id.equals(park.get("id").getAsString()) && ("0".equals(c.payment_status) || "1".equals(c.payment_status))
                        && Long.parseLong(c.card_starttime) <= to && Long.parseLong(c.card_endtime) >= from) n++;
            }
        }
        return n;
    }

    /** The ParkInfoBean of a park: data.json fields plus distance, live free spaces and texts. */
    static JsonObject parkInfo(Store s, JsonObject p, int distance, String base) {
        JsonObject o = p.deepCopy();
        int taken = 0;
        for (User u : s.users.values()) {
            for (Store.ParkOrder po : u.orders) {
                if (po.type == 1 && po.parkId.equals(p.get("id").getAsString()) && ("0".equals(po.status) || "1".equals(po.status))) taken++;
            }
        }
        int empty = Math.max(0, p.get("empty").getAsInt() - taken);
        o.addProperty("distance", distance);
        o.addProperty("type", p.get("kind").getAsInt());
        o.addProperty("empty", empty);
        o.addProperty("free", empty);
        o.addProperty("share_empty", p.get("kind").getAsInt() != 2 ? empty : 0);   // share (4) and monthly (3) parks
        if (!o.has("monthlypay")) o.addProperty("monthlypay", "0");
        for (String k : new String[]{"workday_starttime", "weekend_starttime"}) o.addProperty(k, "00:00");
        for (String k : new String[]{"workday_endtime", "weekend_endtime"}) o.addProperty(k, "23:59");
        o.addProperty("state", "1");
        if (!o.has("regfrom")) o.addProperty("regfrom", 1);
        if (!o.has("com_info_pic")) o.addProperty("com_info_pic", ""); // no photo of the park
        if (!o.has("view_type")) o.addProperty("view_type", 1); // live free spaces known
        o.addProperty("expenseStandard", standard(p));
        o.addProperty("expenseStandardSimple", p.get("price").getAsString());
        o.addProperty("sharedParkingProtocol", base + "HisI/html/protocol.html");
        return o;
    }

    static String standard(JsonObject p) {
        return "首" + p.get("freeTime").getAsInt() + "分钟免费，之后每" + p.get("unitTime").getAsInt() + "分钟"
                + p.get("unitRate").getAsDouble() + "元，每日最高" + p.get("maxAmount").getAsString() + "元";
    }

    /** ParkRulesBean: one all-day period with the park's rate. */
    static Map<String, Object> rules(JsonObject p) {
        int unit = p.get("unitTime").getAsInt();
        double rate = p.get("unitRate").getAsDouble();
        Object mode = m("type", 2, "unitTime", unit, "unitRate", rate, "maxAmount", p.get("maxAmount").getAsString(),
                "modeTime", List.of(m("startTime", 0, "endTime", 60, "amount", Math.ceil(60.0 / unit) * rate)));
        List<Object> day = List.of(m("startMillisecond", 0, "endMillisecond", 86400000, "modeResult", mode));
        return m("return_code", "SUCCESS", "return_msg", "", "freeTime", p.get("freeTime").getAsInt(),
                "currentTime", System.currentTimeMillis(), "expenseStandard", standard(p),
                "expenseStandardSimple", p.get("price").getAsString(), "firstday", day, "secondDay", day, "secondday", day);
    }

    // ---- charging ----

    static Object chargeapi(Store s, String action, Req r) {
        switch (action) {
            case "chargeinfo": {
                double[] at = where(r);
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonElement e : s.data.getAsJsonArray("stations")) {
                    int d = dist(at, e.getAsJsonObject(), "lat", "lng");
                    if (d <= 10000) list.add(station(s, e.getAsJsonObject(), d));
                }
                list.sort(Comparator.comparingInt(o -> Integer.parseInt((String) o.get("distance"))));
                return m("suggid", "", "data", list);
            }
            case "chargeDetail": {
                JsonObject st = s.station(r.need("stationId"));
                if (st == null) throw new Fail("充电站不存在");
                return m("stationId", st.get("station_id").getAsString(), "staName", st.get("station_name").getAsString(),
                        "data", List.of(station(s, st, 0)));
            }
            case "equipinfo": {
                JsonObject pile = s.pile(r.need("equipmentId"));
                if (pile == null) {
                    // An unknown pile: a status outside those the app knows, so its screen keeps its views.
                    Map<String, Object> e = BackendServer.error("未找到该充电桩");
                    e.put("status", -1);
                    return e;
                }
                JsonObject st = pile.getAsJsonObject("_station");
                return m("equipment_id", pile.get("id").getAsString(), "connector_id", pile.get("id").getAsString() + "01",
                        "connector_name", "A枪", "station_name", st.get("station_name").getAsString(),
                        "park_no", pile.get("park_no").getAsString(), "status", pileStatus(s, pile),
                        "price", List.of(m("start_time", "00:00", "elec_price", st.get("elec_price").getAsDouble(),
                                "service_price", st.get("service_price").getAsDouble())),
                        "equipment_type", pile.get("type").getAsInt(), "connector_type", pile.get("type").getAsInt() == 1 ? 4 : 3,
                        "power", pile.get("power").getAsInt(), "park_status", 0, "lock_status", 0, "sum_period", 0);
            }
            case "startcharge": {
                User u = AccountApi.who(s, r);
                JsonObject pile = pile(s, r.need("equipId"));
                JsonObject st = pile.getAsJsonObject("_station");
                if (u.charging != null) throw new Fail("您有正在进行的充电订单");
                int status = pileStatus(s, pile);
                if (status == 3) throw new Fail("该充电桩正在使用中");
                if (status != 2) throw new Fail("请先插好充电枪");
                if (u.balance < 5) throw new Fail("余额不足5元，请先充值");
                Store.ChargeOrder c = new Store.ChargeOrder();
                c.order_id = s.newId("C");
                c.equipment_id = pile.get("id").getAsString();
                c.connector_id = c.equipment_id + "01";
                c.station_name = st.get("station_name").getAsString();
                c.uin = (int) u.uid;
                c.start_time = Store.now();
                c.power = pile.get("power").getAsDouble();
                c.elecPrice = st.get("elec_price").getAsDouble();
                c.servicePrice = st.get("service_price").getAsDouble();
                c.soc = 20;
                u.charging = c;
                u.charges.add(0, c);
                return m("ret", "0", "msg", "开始充电", "orderId", c.order_id, "chargecode", c.order_id);
            }
            case "charging": {
                User u = AccountApi.who(s, r);
                Store.ChargeOrder c = u.charging;
                if (c == null) return m("ret", "1", "msg", "充电已结束");
                meter(c, Store.now());
                if (c.total_money >= u.balance || c.soc >= 100) {
                    finish(s, u, c.soc >= 100 ? "已充满" : "余额不足");
                    return m("ret", "1", "msg", "充电已结束：" + c.end_reason);
                }
                return m("ret", "0", "msg", "", "data", m("StartTime", String.valueOf(c.start_time), "EndTime", String.valueOf(Store.now()),
                        "TotalMoney", c.total_money, "TotalPower", c.total_power, "ElecMoney", c.elec_money, "SeviceMoney", c.service_money,
                        "Soc", c.soc, "ConnectorID", c.connector_id, "StartChargeSeq", c.order_id, "SumPeriod", 1,
                        "CurrentA", (int) (c.power * 1000 / 380), "VoltageA", 380, "ChargeDetails", ""));
            }
            case "stopcharge": {
                User u = AccountApi.who(s, r);
                if (u.charging == null) throw new Fail("当前没有正在充电的订单");
                Store.ChargeOrder c = finish(s, u, "用户停止");
                return m("ret", "0", "msg", "已停止充电", "orderId", c.order_id, "chargecode", c.order_id);
            }
            default:
                return null;
        }
    }

    static JsonObject pile(Store s, String id) {
        JsonObject pile = s.pile(id);
        if (pile == null) throw new Fail("未找到该充电桩");
        return pile;
    }

    /** 3 while someone charges at it, else its status from data.json (0/1/255 not plugged, 2 plugged). */
    static int pileStatus(Store s, JsonObject pile) {
        return s.chargingAt(pile.get("id").getAsString()) != null ? 3 : pile.get("status").getAsInt();
    }

    /** Energy and cost up to now: power at 90 %, the battery fills from 20 % by 1 % per 0.6 kWh. */
    static void meter(Store.ChargeOrder c, long now) {
        double hours = (now - c.start_time) / 3600.0;
        c.total_power = Math.round(c.power * 0.9 * hours * 100) / 100.0;
        c.elec_money = Math.round(c.total_power * c.elecPrice * 100) / 100.0;
        c.service_money = Math.round(c.total_power * c.servicePrice * 100) / 100.0;
        c.total_money = Math.round((c.elec_money + c.service_money) * 100) / 100.0;
        c.soc = (int) Math.min(100, 20 + c.total_power / 0.6);
        c.sum_period = "1";
    }

    /** Ends the session (order_stat 4) and takes its total, at most the balance, off the balance with a bill row. */
    static Store.ChargeOrder finish(Store s, User u, String reason) {
        Store.ChargeOrder c = u.charging;
        c.end_time = Store.now();
        meter(c, c.end_time);
        c.end_reason = reason;
        c.total_money = Math.min(c.total_money, u.balance);
        c.order_stat = "4";
        u.charging = null;
        if (c.total_money > 0) {
            u.balance = OrderApi.round(u.balance - c.total_money);
            s.addBill(u, "充电缴费", 1, c.total_money, "余额");
        }
        s.addMessage(u, 5, "充电结束", "您在" + c.station_name + "的充电已结束，共" + c.total_power + "度，费用" + c.total_money + "元。");
        return c;
    }

    /** ChargePointInfo of a station with its piles and free AC/DC counts. */
    static Map<String, Object> station(Store s, JsonObject st, int distance) {
        List<Object> piles = new ArrayList<>();
        int ac = 0, acable = 0, dc = 0, dcable = 0;
        for (JsonElement e : st.getAsJsonArray("piles")) {
            JsonObject p = e.getAsJsonObject();
            int status = pileStatus(s, p), type = p.get("type").getAsInt();
            boolean free = status == 1 || status == 2;
            if (type == 1) { dc++; if (free) dcable++; } else { ac++; if (free) acable++; }
            piles.add(m("equipment_id", p.get("id").getAsString(), "station_id", st.get("station_id").getAsString(),
                    "manufacturer_name", "标准充电设备", "equipment_model", type == 1 ? "DC-" + p.get("power").getAsInt() : "AC-7",
                    "equipment_type", type, "equipment_lng", st.get("lng").getAsDouble(), "equipment_lat", st.get("lat").getAsDouble(),
                    "power", p.get("power").getAsDouble(), "equipment_name", p.get("name").getAsString(),
                    "connector_id", p.get("id").getAsString() + "01", "connector_name", "A枪", "connector_type", type == 1 ? 4 : 3,
                    "voltage_upper_limits", type == 1 ? 750 : 220, "voltage_lower_limits", type == 1 ? 200 : 220,
                    "reated_current", type == 1 ? 250 : 32, "park_no", p.get("park_no").getAsString(), "national_standard", "2015",
                    "status", status, "park_status", 0, "lock_status", 0, "sum_period", "0"));
        }
        return m("station_id", st.get("station_id").getAsString(), "station_name", st.get("station_name").getAsString(),
                "address", st.get("address").getAsString(), "station_tel", st.get("station_tel").getAsString(),
                "service_tel", st.get("station_tel").getAsString(), "station_type", 1, "station_status", 50,
                "park_nums", piles.size(), "station_lng", st.get("lng").getAsDouble(), "station_lat", st.get("lat").getAsDouble(),
                "site_guide", "", "construction", 0, "match_cars", "所有车型", "park_info", st.get("park_fee").getAsString(),
                "busine_hours", st.get("busine_hours").getAsString(), "electricity_fee", st.get("electricity_fee").getAsString(),
                "service_fee", st.get("service_fee").getAsString(), "park_fee", st.get("park_fee").getAsString(),
                "payment", "余额", "support", 1, "remark", "", "ac", ac, "acable", acable, "dc", dc, "dcable", dcable,
                "distance", String.valueOf(distance), "operatorName", st.get("operatorName").getAsString(), "equipment", piles);
    }

    // ---- buses: each line runs its stops both ways (segment 2 the stops reversed), a stop every 3 minutes,
    // three buses a third of a round apart each way (on a line of 4 legs one reaches a stop every full minute) ----

    static final int LEG = 180;

    static JsonObject stop(Store s, String id) {
        for (JsonElement e : s.data.getAsJsonArray("stops")) {
            if (e.getAsJsonObject().get("StationID").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new Fail("站点不存在");
    }

    static JsonObject route(Store s, String id) {
        for (JsonElement e : s.data.getAsJsonArray("routes")) {
            if (e.getAsJsonObject().get("RouteID").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new Fail("线路不存在");
    }

    /** The stops of a route in the direction of segment 1 (as listed) or 2 (reversed). */
    static JsonArray stops(JsonObject route, int segment) {
        JsonArray stops = route.getAsJsonArray("stops");
        if (segment == 1) return stops;
        JsonArray back = new JsonArray();
        for (int i = stops.size() - 1; i >= 0; i--) back.add(stops.get(i));
        return back;
    }

    /** Position of bus k of a route now, in stops from the first stop (fractional). */
    static double busAt(JsonObject route, int k) {
        int legs = route.getAsJsonArray("stops").size() - 1;
        return ((Store.now() + k * legs * LEG / 3) % (legs * LEG)) / (double) LEG;   // whole seconds: at a stop f is whole
    }

    /** The buses of one direction; ArriveTime is when each reached its StationID. */
    static List<Map<String, Object>> buses(Store s, JsonObject route, JsonArray stops) {
        List<Map<String, Object>> list = new ArrayList<>();
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int k = 0; k < 3; k++) {
            double f = busAt(route, k);
            int i = (int) f;
            JsonObject a = stop(s, stops.get(i).getAsString()), b = stop(s, stops.get(i + 1).getAsString());
            double t = f - i;
            double lat = a.get("lat").getAsDouble() + t * (b.get("lat").getAsDouble() - a.get("lat").getAsDouble());
            double lng = a.get("lng").getAsDouble() + t * (b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
            long arrive = Store.now() - Math.round(t * LEG);
            list.add(m("BusID", route.get("RouteID").getAsString() + "0" + (k + 1), "BusName", "鲁B-" + route.get("RouteID").getAsString() + (k + 1),
                    "StationID", a.get("StationID").getAsString(), "ArriveTime", at.format(new Date(arrive * 1000)),
                    "ArriveStaInfo", b.get("StationName").getAsString(),
                    "NextStaInfo", i + 2 < stops.size() ? stop(s, stops.get(i + 2).getAsString()).get("StationName").getAsString() : "终点站",
                    "BusPostion", m("Latitude", lat, "Longitude", lng), "Productid", 0, "SubRouteID", 0));
        }
        return list;
    }

    static List<String> routesThrough(Store s, String stationId) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("routes")) {
            for (JsonElement st : e.getAsJsonObject().getAsJsonArray("stops")) {
                if (st.getAsString().equals(stationId)) names.add(e.getAsJsonObject().get("RouteName").getAsString());
            }
        }
        return names;
    }

    static Object bus(Store s, String action, Req r) {
        switch (action) {
            case "getbusinfo": {
                double[] at = where(r);
                int range = r.num("Range", 2000);
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonElement e : s.data.getAsJsonArray("stops")) {
                    JsonObject st = e.getAsJsonObject();
                    int d = dist(at, st, "lat", "lng");
                    if (d > range) continue;
                    List<String> routes = routesThrough(s, st.get("StationID").getAsString());
                    list.add(m("StationID", st.get("StationID").getAsString(), "StationName", st.get("StationName").getAsString(),
                            "StationMemo", String.join("、", routes), "RouteName", routes,
                            "Latitude", st.get("lat").getAsString(), "Longitude", st.get("lng").getAsString(),
                            "distance", String.valueOf(d), "newDistance", String.valueOf(d)));
                }
                list.sort(Comparator.comparingInt(o -> Integer.parseInt((String) o.get("distance"))));
                return m("buslist", list);
            }
            case "stationinfo": {
                JsonObject route = route(s, r.need("routeID"));
                double[] at = r.get("lat") == null ? null : where(r);
                String times = "首班" + route.get("FirstTime").getAsString() + " 末班" + route.get("LastTime").getAsString();
                List<Object> segments = new ArrayList<>();
                for (int seg = 1; seg <= 2; seg++) {
                    JsonArray stops = stops(route, seg);
                    List<Object> stations = new ArrayList<>();
                    for (int i = 0; i < stops.size(); i++) {
                        JsonObject st = stop(s, stops.get(i).getAsString());
                        stations.add(m("StationID", st.get("StationID").getAsString(), "StationName", st.get("StationName").getAsString(),
                                "StationNO", String.valueOf(i + 1), "StationSort", String.valueOf(i + 1),
                                "distance", at == null ? "" : String.valueOf(dist(at, st, "lat", "lng")),
                                "StationPostion", m("Latitude", st.get("lat").getAsString(), "Longitude", st.get("lng").getAsString())));
                    }
                    String first = stop(s, stops.get(0).getAsString()).get("StationName").getAsString();
                    String last = stop(s, stops.get(stops.size() - 1).getAsString()).get("StationName").getAsString();
                    segments.add(m("SegmentID", route.get("RouteID").getAsString() + seg, "SegmentName", first + "-" + last,
                            "FirstTime", route.get("FirstTime").getAsString(), "LastTime", route.get("LastTime").getAsString(),
                            "RoutePrice", route.get("RoutePrice").getAsString(), "RunDirection", String.valueOf(seg - 1), "FirtLastShiftInfo", times,
                            "FirtLastShiftInfo2", times, "NormalTimeSpan", "6分钟", "PeakTimeSpan", "3分钟", "Memos", "",
                            "StationList", stations, "BusPosList", buses(s, route, stops)));
                }
                String memo = (String) ((Map<?, ?>) segments.get(0)).get("SegmentName");
                return m("data", List.of(m("RouteID", route.get("RouteID").getAsString(), "RouteName", route.get("RouteName").getAsString(),
                        "RouteType", "1", "RouteMemo", memo, "IsBRT", "0", "Ismainsub", "0", "IsNewData", "1",
                        "TimeStamp", String.valueOf(Store.now()), "SegmentList", segments)));
            }
            case "getBusPostion": {
                JsonObject route = route(s, r.need("routeID"));
                int seg = (route.get("RouteID").getAsString() + "2").equals(r.get("SegmentID")) ? 2 : 1;
                return m("RouteID", route.get("RouteID").getAsInt(), "SegmentID", r.num("SegmentID", 0), "IsEnd", "0",
                        "BusPosList", buses(s, route, stops(route, seg)), "StalineCon", List.of());
            }
            case "getstatbyid": {
                JsonObject st = stop(s, r.need("stationID"));
                String id = st.get("StationID").getAsString();
                List<Object> data = new ArrayList<>();
                for (JsonElement e : s.data.getAsJsonArray("routes")) {
                    JsonObject route = e.getAsJsonObject();
                    if (r.get("routeID") != null && !r.get("routeID").equals(route.get("RouteID").getAsString())) continue;
                    JsonArray stops = route.getAsJsonArray("stops");
                    int at = -1;
                    for (int i = 0; i < stops.size(); i++) if (stops.get(i).getAsString().equals(id)) at = i;
                    if (at < 0) continue;
                    List<Object> coming = new ArrayList<>();
                    List<Map<String, Object>> all = buses(s, route, stops);
                    for (int k = 0; k < all.size(); k++) {
                        Map<String, Object> b = all.get(k);
                        double f = busAt(route, k);
                        if (f > at) continue;
                        int space = (int) Math.ceil(at - f);
                        int minutes = (int) Math.ceil((at - f) * LEG / 60);
                        coming.add(m("BusID", b.get("BusID"), "BusName", b.get("BusName"), "ArriveStaName", st.get("StationName").getAsString(),
                                "ArriveTime", String.valueOf(minutes), "BusPostion", b.get("BusPostion"), "StationID", b.get("StationID"),
                                "SpaceNum", space, "RunTime", minutes, "ISLast", 0,
                                "ForeCastInfo1", space == 0 ? "即将到站" : "还有" + space + "站，约" + minutes + "分钟",
                                "ForeCastInfo2", "", "Areaconglevel", "1", "Temperature", "", "Productid", 0, "SubRouteID", 0, "LeaveOrStop", 0));
                    }
                    String last = stop(s, stops.get(stops.size() - 1).getAsString()).get("StationName").getAsString();
                    data.add(m("RouteID", route.get("RouteID").getAsInt(), "StationID", id, "StationName", st.get("StationName").getAsString(),
                            "RouteName", route.get("RouteName").getAsString(), "EndStaInfo", last,
                            "FirstTime", route.get("FirstTime").getAsString(), "LastTime", route.get("LastTime").getAsString(),
                            "FirtLastShiftInfo", "首班" + route.get("FirstTime").getAsString() + " 末班" + route.get("LastTime").getAsString(),
                            "RealtimeInfoList", coming));
                }
                return m("data", data);
            }
            default:
                return null;
        }
    }

    // ---- mall, version, bank ----

    static Object mall(Store s, String action, Req r) {
        int page = Math.max(1, r.num("page", 1)), size = r.num("size", 10);
        switch (action) {
            case "getMall": {
                double[] at = {r.dbl("lat", 36.07338), r.dbl("lng", 120.38906)};
                int type = r.num("type", 0);
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : s.data.getAsJsonArray("merchants")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    if (type != 0 && !o.getAsJsonArray("merchantType").contains(new JsonPrimitive(type))) continue;
                    String img = r.base + "HisI/html/" + o.get("merchantId").getAsString() + ".png";
                    o.addProperty("distance", dist(at, o, "lat", "lng"));
                    o.add("image", Store.gson.toJsonTree(List.of(img)));
                    o.addProperty("simage", img);
                    o.add("intruction", Store.gson.toJsonTree(List.of(m("content", o.get("description").getAsString()))));
                    o.addProperty("targetUser", 0);
                    o.addProperty("YesOrNoDiscount", 1);
                    o.addProperty("otherInfo", "");
                    list.add(o);
                }
                list.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
                return m("data", page(list, page, size));
            }
            case "getMallOrder":
                return m("data", page(AccountApi.who(s, r).mallOrders, page, size));
            default:
                return null;
        }
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Object inspect(Store s, String action, Req r) {
        if (!"versionupgrade".equals(action)) return null;
        JsonObject v = s.data.getAsJsonObject("version").deepCopy();
        String url = v.get("url").getAsString();   // "HisI/apk/<name>" for a file of s.apks
        byte[] apk = s.apks.get(url.substring(url.lastIndexOf('/') + 1));
        if (url.startsWith("HisI/")) v.addProperty("url", r.base + url);
        if (apk != null && v.get("md5").getAsString().isEmpty()) {
            try {   // as the app's FileUtil.computeMd5 writes it
                v.addProperty("md5", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(apk)).toString(16));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return m("return_code", "SUCCESS", "isForce", false, "return_msg", v);
    }

    static Object ccb(Store s, String action, Req r) {
        if (!"ccbencryptor".equals(action)) return null;
        for (String k : new String[]{"MERCHANTID", "POSID", "BRANCHID", "APPID", "TXCODE", "TIMESTAMP"}) r.need(k);
        String user = r.need("NUSERID");
        String token = BackendServer.md5(user + r.get("TIMESTAMP") + BackendServer.SIGN_KEY).substring(0, 16);
        return m("data", r.base + "HisI/html/ccb.html?user=" + user + "&token=" + token);
    }

    /** The small static pages under HisI/html/. */
    static String html(String name) {
        String title;
        String body;
        switch (name) {
            case "protocol.html":
                title = "用户协议";
                body = "<p>本协议是您与停车服务平台之间关于使用停车、充电、公交及相关服务的约定。</p>"
                        + "<p>1. 您应使用本人手机号注册，妥善保管密码与验证码。</p>"
                        + "<p>2. 停车费、停车卡、预约及充电费用按页面公示的标准收取，余额支付即时扣款。</p>"
                        + "<p>3. 平台依法保护您的个人信息，仅用于提供本服务。</p>";
                break;
            case "appshare.html":
                title = "停车服务";
                body = "<p>找车位、缴停车费、办停车卡、扫码充电、查公交，一个应用全搞定。</p>";
                break;
            case "notice.html":
                title = "系统公告";
                body = "<p>春节期间部分停车场收费标准调整，详见停车场公告。</p>";
                break;
            case "ccb.html":
                title = "银行服务";
                body = "<p>银行服务页面（测试环境）。</p>";
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** A small plain image (16x8, blue) for banners and merchant pictures. */
    static byte[] png() {
        return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAIAAAB/FOjAAAAAE0lEQVR42mPQq/1GEmIY1UALDQBI2dCBbuKONwAAAABJRU5ErkJggg==");
    }
}
