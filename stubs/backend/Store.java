// Stand-in for the app's backend (the real server can't be had): its state. Users, plates, orders,
// cards, coupons, bills, messages, invoices and charging sessions live here in memory; parks,
// charge stations, bus stops/lines, merchants and a new user's starting data come from data.json.
// The entity classes carry the JSON key names the app's beans read, so Gson writes them as they are.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

    public static class Plate {
        public int id;
        public String car_number;
        public int platetype;
        public String is_default;
    }

    /** A parking or reservation order; keys as ParkDetail / ParkOrderBean. Times in Unix seconds. */
    public static class ParkOrder {
        public String orderId, parkId, parkName, plateNum, plotNo;
        public long arriveTime, createTime;
        public Long endTime, limitTime;
        public double money, total, prepay, coupon_amount;
        public String query_amount;
        public String state = "0";   // 0 unpaid, 1 paid, 2 cancelled, 6 parked (street berth, can buy time)
        public String status = "";   // reservations: 0 not arrived, 1 arrived, 2 cancelled, 3 done
        public String payType = "", pre_pay_type = "", berth_time = "0", date;
        public int findCar, is_noinpay, is_prepay, flag, type, source = 1, ie_invoice;
        public transient double preserveTime;
    }

    /** A day/month/season/half-year/year card order; keys as ParkingPlace. Times in Unix seconds. */
    public static class CardOrder {
        public int id;
        public String park_id, plate_id, car_number, plateNum, parkName, out_trade_no, transaction_id;
        public String payment_status = "0";   // 0 unpaid, 1 paid, 3 cancelled, 4 refunded
        public String user_id, workday_starttime = "00:00", workday_endtime = "23:59",
                weekend_starttime = "00:00", weekend_endtime = "23:59";
        public String card_starttime, card_endtime, created_time, payment_time = "", regfrom = "1";
        public int card_type, monthlypay, renew, pay_type, ie_invoice, flag;
        public List<String> card_time = new ArrayList<>();
        public double card_payment, renew_price;
        public String prepay_id = "", unique_code = "", peakPeriod = "";
    }

    /** A charging order; keys as ChargeOrder. start/end in Unix seconds. */
    public static class ChargeOrder {
        public String order_id, order_stat = "1", end_reason = "", equipment_id, connector_id, sum_period = "0";
        public int uin, soc;
        public double total_power, elec_money, service_money, total_money;
        public String station_name;
        public long start_time, end_time;
        public transient boolean invoiced;
        public transient double power, elecPrice, servicePrice;
    }

    public static class Ticket {
        public String id, ticket_name, cname = "", desc;
        public long beginday, limitday;   // s (CouponAdapter formats them * 1000)
        public int state;                 // 0 unused, 1 used, 2 expired
        public double money;
        public int utime, pmoney, type = 1, isbuy, exp;
    }

    public static class Bill {
        public String pay_name, amount, pay_type, create_time, remark = "";
        public int type;                  // as BillAdapter reads it: 0 top-up, 1 spending, 2 refund
        public transient long time;
    }

    public static class Message {
        public String id, msg_id, content, title, if_show = "1", remark = "", is_delete = "0", create_time,
                img_url = "", detail_url = "";
        public int msg_type, uin;
        public boolean is_read;
        public transient boolean notice;
        public transient String page = "";   // a notice's page under the stand-in's address, sent as detail_url
    }

    public static class Invoice {
        public int id, uin;
        public double total;
        public String parkName, date, email, imgurl = "", url = "", content, itinerary = "", company, orderids,
                taxpayer, c_orderids, c_itinerary = "", remark, accountName, accountNo, accountPhone, accountAddr;
    }

    /** A wallet prepay order (parkcardorder prepay): kept unpaid, as no wallet completes it here. */
    public static class Prepay {
        public String out_trade_no, payway, paysource, orderId, extdata, subject, body, state = "0";
        public long uid;
        public int total_fee;
    }

    public static class MallOrder {
        public String name, image;
        public long createTime;
        public double amount, realAmount;
        public int payType;
    }

    public static class User {
        public long uid;
        public String mobile, password;
        public double balance;
        public final List<Plate> plates = new ArrayList<>();
        public final List<ParkOrder> orders = new ArrayList<>();
        public final List<CardOrder> cards = new ArrayList<>();
        public final List<ChargeOrder> charges = new ArrayList<>();
        public final List<Ticket> tickets = new ArrayList<>();
        public final List<Bill> bills = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        public final List<Invoice> invoices = new ArrayList<>();
        public final List<MallOrder> mallOrders = new ArrayList<>();
        public ChargeOrder charging;      // the running session, if any
    }

    public final JsonObject data;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();   // mobile -> last code sent
    public final List<String> advices = new ArrayList<>();
    public final List<Prepay> prepays = new ArrayList<>();
    public final Map<String, byte[]> apks = new HashMap<>();   // served at HisI/apk/<name> (a new version's APK)
    private final Random random = new Random();
    private int nextId = 100;
    private long nextUid = 10001;

    public Store() {
        data = loadData();
    }

    /** data.json from the class path (backend/data.json), else from stubs/backend/data.json. */
    private static JsonObject loadData() {
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String path = System.getProperty("backend.data", "stubs/backend/data.json");
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend: data.json not found", e);
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public User user(String mobile) {
        return mobile == null ? null : users.get(mobile);
    }

    public User userByUid(String uid) {
        for (User u : users.values()) {
            if (String.valueOf(u.uid).equals(uid)) return u;
        }
        return null;
    }

    public User register(String mobile, String passwordHash) {
        User u = new User();
        u.uid = nextUid++;
        u.mobile = mobile;
        u.password = passwordHash;
        users.put(mobile, u);
        seed(u);
        return u;
    }

    /** A new user's starting data from data.json "seed": orders (two unpaid = arrears), coupons, messages, bills. */
    private void seed(User u) {
        JsonObject s = data.getAsJsonObject("seed");
        u.balance = s.get("balance").getAsDouble();
        String plate = s.get("plate").getAsString();
        long now = now();
        for (JsonElement e : s.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject park = park(o.get("parkId").getAsString());
            long arrive = now - o.get("hoursAgo").getAsLong() * 3600;
            int minutes = o.get("minutes").getAsInt();
            ParkOrder po = newParkOrder(park, plate, o.get("plotNo").getAsString(), arrive);
            if (minutes < 0) {                       // still parked at a street berth
                po.state = "6";
                po.source = 0;
            } else {
                po.endTime = arrive + minutes * 60L;
                po.total = fee(park, minutes);
                po.money = po.total;
                if (o.get("paid").getAsBoolean()) {
                    po.state = "1";
                    po.payType = "3";   // 3 = balance
                }
            }
            u.orders.add(po);
        }
        for (JsonElement e : s.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            Ticket tk = new Ticket();
            tk.id = String.valueOf(nextId++);
            tk.ticket_name = t.get("ticket_name").getAsString();
            tk.money = t.get("money").getAsDouble();
            tk.desc = t.get("desc").getAsString();
            int days = t.get("days").getAsInt();
            tk.beginday = now - 86400L * 10;
            tk.limitday = now + 86400L * days;
            tk.state = days < 0 ? 2 : 0;
            tk.exp = Math.max(days, 0);
            u.tickets.add(tk);
        }
        for (JsonElement e : s.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            Message msg = addMessage(u, m.get("msg_type").getAsInt(), m.get("title").getAsString(), m.get("content").getAsString());
            msg.notice = m.has("notice");
            if (m.has("page")) msg.page = m.get("page").getAsString();
        }
        for (JsonElement e : s.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            addBill(u, b.get("pay_name").getAsString(), b.get("type").getAsInt(), b.get("amount").getAsDouble(),
                    b.get("pay_type").getAsString()).time = now - b.get("daysAgo").getAsLong() * 86400;
        }
    }

    public ParkOrder newParkOrder(JsonObject park, String plate, String plot, long arrive) {
        ParkOrder po = new ParkOrder();
        po.orderId = newId("P");
        po.parkId = park.get("id").getAsString();
        po.parkName = park.get("name").getAsString();
        po.plateNum = plate;
        po.plotNo = plot;
        po.arriveTime = arrive;
        po.createTime = arrive;
        po.date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(arrive * 1000));
        po.findCar = park.has("findCar") ? park.get("findCar").getAsInt() : 0;
        po.is_prepay = 1;   // every park here takes payment in the app
        return po;
    }

    public Message addMessage(User u, int type, String title, String content) {
        Message m = new Message();
        m.id = m.msg_id = String.valueOf(nextId++);
        m.msg_type = type;
        m.uin = (int) u.uid;
        m.title = title;
        m.content = content;
        m.create_time = String.valueOf(now());
        u.messages.add(0, m);
        return m;
    }

    /** Binds a plate to the user; the first one bound is the default. */
    public Plate addPlate(User u, String number, int platetype) {
        Plate p = new Plate();
        p.id = Integer.parseInt(newId(""));
        p.car_number = number;
        p.platetype = platetype;
        p.is_default = u.plates.isEmpty() ? "1" : "0";
        u.plates.add(p);
        return p;
    }

    public Bill addBill(User u, String name, int type, double amount, String payType) {
        Bill b = new Bill();
        b.pay_name = name;
        b.remark = name;
        b.type = type;
        b.amount = String.format("%.2f", amount);
        b.pay_type = payType;
        b.time = now();
        u.bills.add(0, b);
        return b;
    }

    // ---- static data ----

    public JsonArray parks() {
        return data.getAsJsonArray("parks");
    }

    public JsonObject park(String id) {
        for (JsonElement e : parks()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The street park whose berth numbers start with its berthPrefix (berth "0101003" -> prefix "0101"). */
    public JsonObject parkOfBerth(String berth) {
        for (JsonElement e : parks()) {
            JsonObject p = e.getAsJsonObject();
            if (berth != null && p.has("berthPrefix") && berth.startsWith(p.get("berthPrefix").getAsString())) return p;
        }
        return null;
    }

    public JsonObject station(String id) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("station_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The pile with this equipment id, with its station as "_station". */
    public JsonObject pile(String equipId) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("piles")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(equipId)) {
                    JsonObject pile = p.getAsJsonObject().deepCopy();
                    pile.add("_station", e);
                    return pile;
                }
            }
        }
        return null;
    }

    /** The user charging at this pile, if any. */
    public User chargingAt(String equipId) {
        for (User u : users.values()) {
            if (u.charging != null && u.charging.equipment_id.equals(equipId)) return u;
        }
        return null;
    }

    /** Parking fee: free time first, then unitRate per started unitTime, at most maxAmount per 24 h. */
    public static double fee(JsonObject park, long minutes) {
        if (minutes <= park.get("freeTime").getAsInt()) return 0;
        double max = Double.parseDouble(park.get("maxAmount").getAsString());
        int unit = park.get("unitTime").getAsInt();
        double rate = park.get("unitRate").getAsDouble();
        long days = minutes / 1440, rest = minutes % 1440;
        return days * max + Math.min(max, Math.ceil(rest / (double) unit) * rate);
    }

    /** Metres between two points (haversine). */
    public static int distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }

    /** The unused, unexpired coupon worth most (none: null). */
    public Ticket bestTicket(User u) {
        Ticket best = null;
        for (Ticket t : u.tickets) {
            if (ticketState(t) == 0 && (best == null || t.money > best.money)) best = t;
        }
        return best;
    }

    /** 0 unused, 1 used, 2 expired (by date). */
    public static int ticketState(Ticket t) {
        if (t.state == 0 && t.limitday < now()) t.state = 2;
        return t.state;
    }

    public static Gson gson = new Gson();
}
