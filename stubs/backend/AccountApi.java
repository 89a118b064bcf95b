// Stand-in for the app's backend (the real server can't be had): accounts, plates, reservations.
// HisI/carlogin.do (sendverification, login, forgetpass, addcar, loginoff), HisI/carowner.do
// (getMyInfo, accountdetail, toptickets, tickets, advice) and the plate/reservation actions of
// HisI/carinter.do (getcarnumbs, delcarnumber, prereservecar, reservecar, canclereservecar).
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Plate;
import backend.Store.User;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.m;

class AccountApi {

    /** The caller: by mobile, else uid/uin, else the mobile inside extdata; unknown -> Fail. */
    static User who(Store s, Req r) {
        User u = s.user(r.get("mobile"));
        if (u == null) u = s.userByUid(r.get("uid", r.get("uin")));
        if (u == null && r.get("extdata") != null && r.get("extdata").startsWith("{")) {
            JsonObject ext = com.google.gson.JsonParser.parseString(r.get("extdata")).getAsJsonObject();
            if (ext.has("mobile")) u = s.user(ext.get("mobile").getAsString());
        }
        if (u == null) throw new Fail("用户不存在，请先登录");
        return u;
    }

    /** The running (not ended) order of this plate, if any. */
    static Store.ParkOrder parkedOrder(User u, String plate) {
        for (Store.ParkOrder o : u.orders) {
            if (o.plateNum.equals(plate) && o.type == 0 && o.endTime == null) return o;
        }
        return null;
    }

    /** The PlateInfo list: bound plates with their parking state (1 parked, 0 free) and seconds parked. */
    static List<Map<String, Object>> plates(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Plate p : u.plates) {
            Store.ParkOrder o = parkedOrder(u, p.car_number);
            list.add(m("id", p.id, "car_number", p.car_number, "platetype", p.platetype, "is_default", p.is_default,
                    "state", o == null ? 0 : 1, "berthnumber", o == null ? "" : o.plotNo, "orderid", o == null ? "" : o.orderId,
                    "park_time", o == null ? 0 : Store.now() - o.arriveTime, "is_auth", 0));   // seconds parked so far
        }
        return list;
    }

    static int unusedTickets(User u) {
        int n = 0;
        for (Store.Ticket t : u.tickets) if (Store.ticketState(t) == 0) n++;
        return n;
    }

    static Map<String, Object> userInfo(User u, int result, String msg) {
        return m("result", result, "errmsg", msg, "uid", u.uid, "balance", u.balance, "ticketCount", unusedTickets(u),
                "count", u.bills.size(), "carInfo", plates(u));
    }

    static Object carlogin(Store s, String action, Req r) {
        switch (action) {
            case "sendverification": {
                String mobile = r.need("mobile");
                if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式错误");
                String mode = r.get("mode", "0");
                if ("0".equals(mode) && s.user(mobile) != null) throw new Fail("该手机号已注册");
                if ("1".equals(mode) && s.user(mobile) == null) throw new Fail("该手机号未注册");
                String code = s.newCode();
                s.smsCodes.put(mobile, code);
                BackendServer.log("SMS to " + mobile + ": verification code " + code);
                return m("result", 0, "errmsg", "验证码已发送");
            }
            case "login": {
                String mobile = r.need("mobile");
                String password = r.need("password").toLowerCase();
                if (r.get("code") != null || r.get("client_type") != null) {      // registration by SMS code
                    checkCode(s, mobile, r.need("code"));
                    User u = s.user(mobile);
                    if (u == null) u = s.register(mobile, password);
                    else u.password = password;
                    return userInfo(u, 1, "注册成功");
                }
                User u = s.user(mobile);
                if (u == null) throw new Fail("该手机号未注册");
                if (!u.password.equals(password)) throw new Fail("密码错误");
                return userInfo(u, 1, "登录成功");
            }
            case "forgetpass": {
                String mobile = r.need("mobile");
                String password = r.need("password").toLowerCase();
                User u = s.user(mobile);
                if (u == null) throw new Fail("该手机号未注册");
                checkCode(s, mobile, r.need("code"));
                u.password = password;
                return userInfo(u, 5, "密码修改成功");
            }
            case "addcar": {
                User u = who(s, r);
                String number = r.need("carnumber").replace("·", "").toUpperCase();
                String error = null;
                if (!number.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) error = "车牌号格式错误";
                for (Plate p : u.plates) if (p.car_number.equals(number)) error = "该车牌已绑定";
                for (User o : s.users.values()) {
                    for (Plate p : o.plates) if (o != u && p.car_number.equals(number)) error = "该车牌已被其他用户绑定";
                }
                if (error == null && u.plates.size() >= 3) error = "最多绑定3辆车";
                if (error != null) return m("result", 2, "errmsg", error, "carInfo", plates(u));
                s.addPlate(u, number, r.get("platetype") == null ? 2 : r.num("platetype", 1));
                return m("result", 3, "errmsg", "绑定成功", "carInfo", plates(u));
            }
            case "loginoff":
                who(s, r);
                return m("result", 1, "errmsg", "已退出");
            default:
                return null;
        }
    }

    private static void checkCode(Store s, String mobile, String code) {
        if (!code.equals(s.smsCodes.get(mobile))) throw new Fail("验证码错误");
        s.smsCodes.remove(mobile);
    }

    static Object carowner(Store s, String action, Req r) {
        User u = who(s, r);
        switch (action) {
            case "getMyInfo": {
                int unread = 0;
                for (Store.Message msg : u.messages) if (!msg.is_read && !msg.notice) unread++;
                return m("return_code", "SUCCESS", "return_msg", "", "balance", u.balance, "tickets", unusedTickets(u),
                        "consumeerDetailCounts", u.bills.size(), "unreadMsg", unread);
            }
            case "accountdetail": {
                Map<String, List<Object>> months = new LinkedHashMap<>();
                SimpleDateFormat month = new SimpleDateFormat("yyyy-MM"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                u.bills.sort((a, b) -> Long.compare(b.time, a.time));
                for (Store.Bill b : u.bills) {
                    b.create_time = time.format(new Date(b.time * 1000));
                    months.computeIfAbsent(month.format(new Date(b.time * 1000)), k -> new ArrayList<>()).add(b);
                }
                List<Object> result = new ArrayList<>();
                for (Map.Entry<String, List<Object>> e : months.entrySet()) result.add(m("date", e.getKey(), "recordList", e.getValue()));
                return m("result", result);
            }
            case "toptickets": {
                Store.Ticket t = s.bestTicket(u);
                return t != null ? t : m("id", "");
            }
            case "tickets": {
                int want = r.num("state", 0);
                if (want == 3) want = 0;
                int[] counts = new int[3];
                List<Store.Ticket> list = new ArrayList<>();
                for (Store.Ticket t : u.tickets) {
                    int st = Store.ticketState(t);
                    counts[st]++;
                    if (st == want) list.add(t);
                }
                return m("notUsedCount", String.valueOf(counts[0]), "usedCount", String.valueOf(counts[1]),
                        "overdueCount", String.valueOf(counts[2]), "tickets", list);
            }
            case "advice": {
                // the app URL-encodes the text before signing, so it is decoded once more here
                String text = URLDecoder.decode(r.need("advice"), StandardCharsets.UTF_8);
                s.advices.add(u.mobile + ": " + text);
                BackendServer.log("advice from " + u.mobile + ": " + text);
                return m("ret", 0, "msg", "提交成功，感谢您的反馈");
            }
            default:
                return null;
        }
    }

    static Object carinter(Store s, String action, Req r) {
        switch (action) {
            case "getcarnumbs":
                return m("carInfo", plates(who(s, r)));
            case "delcarnumber": {
                User u = who(s, r);
                int id = r.num("plateid", -1);
                if (!u.plates.removeIf(p -> p.id == id)) throw new Fail("车牌不存在");
                if (!u.plates.isEmpty() && u.plates.stream().noneMatch(p -> "1".equals(p.is_default))) u.plates.get(0).is_default = "1";
                return m("result", 1, "errmsg", "解绑成功", "carInfo", plates(u));
            }
            case "prereservecar": {
                User u = who(s, r);
                JsonObject park = bookable(s, r.need("comid"));
                List<Object> cars = new ArrayList<>();
                for (Plate p : u.plates) {
                    cars.add(m("id", p.id, "state", parkedOrder(u, p.car_number) == null ? 0 : 1, "car_number", p.car_number,
                            "platetype", p.platetype, "is_default", p.is_default));
                }
                return m("return_code", 1, "return_msg", "", "car_numbers", cars,
                        "price_info", List.of(reservePrice(park, 0.5), reservePrice(park, 1)));
            }
            case "reservecar": {
                User u = who(s, r);
                JsonObject park = bookable(s, r.need("comid"));
                double later = r.dbl("later", 0.5);
                String plate = r.need("car_number").replace("·", "");
                if (later != 0.5 && later != 1) throw new Fail("预约时长错误");
                if (u.plates.stream().noneMatch(p -> p.car_number.equals(plate))) throw new Fail("请先绑定该车牌");
                int taken = 0;
                for (User o : s.users.values()) {
                    for (Store.ParkOrder po : o.orders) {
                        boolean active = po.type == 1 && ("0".equals(po.status) || "1".equals(po.status));
                        if (active && po.plateNum.equals(plate)) throw new Fail("该车辆已有预约");
                        if (active && po.parkId.equals(park.get("id").getAsString())) taken++;
                    }
                }
                if (taken >= park.get("empty").getAsInt()) throw new Fail("车位已满");
                long now = Store.now();
                Store.ParkOrder o = s.newParkOrder(park, plate, "A-" + (11 + taken), now);
                o.type = 1;
                o.status = "0";
                o.preserveTime = later;
                o.total = o.money = reservePrice(park, later);
                o.limitTime = now + (long) (later * 3600);
                u.orders.add(o);
                return m("return_code", 1, "return_msg", "", "orderId", o.orderId, "preserve_time", later,
                        "preserve_plot", o.plotNo, "preserve_price", o.total);
            }
            case "canclereservecar": {
                String id = r.need("orderId");
                for (User u : s.users.values()) {
                    for (Store.ParkOrder o : u.orders) {
                        if (!o.orderId.equals(id)) continue;
                        if (r.get("mobile") != null && !u.mobile.equals(r.get("mobile"))) throw new Fail("订单不存在");
                        if (o.type != 1 || !("0".equals(o.status) || "1".equals(o.status))) throw new Fail("该订单不能取消");
                        o.status = "2";
                        o.state = "2";
                        if (o.prepay > 0) {
                            u.balance += o.prepay;
                            s.addBill(u, "预约退款", 2, o.prepay, "余额");
                        }
                        return m("return_code", "1", "return_msg", "预约已取消");
                    }
                }
                throw new Fail("订单不存在");
            }
            default:
                return null;
        }
    }

    static JsonObject bookable(Store s, String comid) {
        JsonObject park = s.park(comid);
        if (park == null) throw new Fail("停车场不存在");
        if (!park.has("book") || !"1".equals(park.get("book").getAsString())) throw new Fail("该停车场不支持预约");
        return park;
    }

    /** A reservation costs the park's rate for the held time. */
    static double reservePrice(JsonObject park, double hours) {
        return Math.ceil(hours * 60 / park.get("unitTime").getAsInt()) * park.get("unitRate").getAsDouble();
    }
}
