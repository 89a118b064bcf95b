// Stand-in for the app's backend (the real server can't be had): orders and payments.
// HisI/parkpayment.do (shouyepic, parkstate, supplement, supplementByCarnumber, parkrules,
// calculateparkpayment, parkpaymentBetween), HisI/parkcardorder.do (cardpayment, paid from the
// balance; prepay, a wallet order left unpaid) and HisI/orderInfo.do (order lists and details, cards, messages, invoices).
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.CardOrder;
import backend.Store.ChargeOrder;
import backend.Store.ParkOrder;
import backend.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.m;
import static backend.PlaceApi.page;

class OrderApi {

    static final String BALANCE = "3";   // payType 3 = balance (the app's label table)

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Brings a running order up to now: fee so far, and the amount shown as "real-time". */
    static ParkOrder refresh(Store s, ParkOrder o) {
        if (o.type == 0 && o.endTime == null) {
            long minutes = (Store.now() - o.arriveTime) / 60;
            o.total = o.money = Store.fee(s.park(o.parkId), minutes);
            o.query_amount = String.valueOf(round(Math.max(0, o.total - o.prepay - o.coupon_amount)));
        } else {
            o.query_amount = "0".equals(o.state) ? String.valueOf(due(o)) : "";
        }
        return o;
    }

    static double due(ParkOrder o) {
        return round(Math.max(0, o.total - o.prepay - o.coupon_amount));
    }

    /** Finished unpaid parking orders, as ArrearageBean. */
    static Map<String, Object> arrear(ParkOrder o) {
        return m("orderId", o.orderId, "parkName", o.parkName, "plateNum", o.plateNum, "createTime", String.valueOf(o.arriveTime),
                "endTime", String.valueOf(o.endTime), "total", String.valueOf(o.total), "prePay", String.valueOf(o.prepay),
                "coupon_amount", String.valueOf(o.coupon_amount), "state", o.state);
    }

    static boolean isArrear(ParkOrder o) {
        return o.type == 0 && o.endTime != null && "0".equals(o.state) && due(o) > 0;
    }

    static Object parkpayment(Store s, String action, Req r) {
        int page = Math.max(1, r.num("page", 1)), size = r.num("size", 10);
        switch (action) {
            case "shouyepic": {
                List<Object> pics = new ArrayList<>();
                for (JsonElement e : s.data.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    pics.add(m("picPath", r.base + b.get("picPath").getAsString(), "picLink", r.base + b.get("picLink").getAsString()));
                }
                return m("picInfos", pics);
            }
            case "parkstate": {
                User u = s.userByUid(r.get("uid", "0"));
                List<Map<String, Object>> plates = u == null ? new ArrayList<>() : AccountApi.plates(u);
                if (plates.isEmpty()) plates.add(m("id", 0, "car_number", "", "state", 3));   // 3 = no plate: bind one
                return m("uin", u == null ? 0 : u.uid, "data", "", "carInfo", plates);
            }
            case "supplement": {
                User u = AccountApi.who(s, r);
                List<Object> list = new ArrayList<>();
                for (ParkOrder o : u.orders) if (isArrear(o)) list.add(arrear(o));
                return m("data", page(list, page, size));
            }
            case "supplementByCarnumber": {
                // the app URL-encodes the plate before signing, so it is decoded once more here
                String plate = URLDecoder.decode(r.need("car_number"), StandardCharsets.UTF_8).replace("·", "");
                List<Object> list = new ArrayList<>();
                for (User u : s.users.values()) {
                    for (ParkOrder o : u.orders) if (isArrear(o) && o.plateNum.equals(plate)) list.add(arrear(o));
                }
                return m("data", page(list, page, size));
            }
            case "parkrules": {
                String berth = r.need("cid");
                JsonObject park = s.parkOfBerth(berth);
                if (park == null) throw new Fail("泊位号不存在");
                if ("1".equals(r.get("type"))) order(s, r.need("orderId"));
                return PlaceApi.rules(park);
            }
            case "calculateparkpayment": {
                int minutes = r.num("berthtime", -1);
                if (minutes <= 0) throw new Fail("请选择停车时长");
                ParkOrder o = r.get("orderId") == null ? null : order(s, r.get("orderId")).order;
                JsonObject park = o != null ? s.park(o.parkId) : s.parkOfBerth(r.need("berthid"));
                if (park == null) throw new Fail("泊位号不存在");
                double money = berthPrice(park, o, minutes);
                User u = s.userByUid(r.get("uid"));
                Store.Ticket t = u == null || money <= 0 ? null : s.bestTicket(u);
                return m("return_code", "SUCCESS", "return_msg", "", "money", money,
                        "coupon_id", t == null ? 0 : Integer.parseInt(t.id), "coupon_amount", t == null ? 0 : Math.min(t.money, money));
            }
            case "parkpaymentBetween": {
                ParkOrder o = order(s, r.need("orderId")).order;
                if (o == null) throw new Fail("订单不存在");
                refresh(s, o);
                if (!"0".equals(o.state) && !"6".equals(o.state)) throw new Fail("该订单无需支付");
                return m("return_code", "SUCCESS", "return_msg", "", "money", due(o), "coupon_id", 0, "coupon_amount", 0);
            }
            default:
                return null;
        }
    }

    /** Price of buying more minutes at a street berth: fee(bought + more) - fee(bought). */
    static double berthPrice(JsonObject park, ParkOrder o, int minutes) {
        int bought = o == null ? 0 : Integer.parseInt(o.berth_time);
        return round(Store.fee(park, bought + minutes) - Store.fee(park, bought));
    }

    /** Any order by id, with its owner. */
    static class Found {
        User user;
        ParkOrder order;
        CardOrder card;
        ChargeOrder charge;
    }

    static Found order(Store s, String id) {
        Found f = new Found();
        for (User u : s.users.values()) {
            f.user = u;
            for (ParkOrder o : u.orders) if (o.orderId.equals(id)) { f.order = o; return f; }
            for (CardOrder c : u.cards) if (String.valueOf(c.id).equals(id)) { f.card = c; return f; }
            for (ChargeOrder c : u.charges) if (c.order_id.equals(id)) { f.charge = c; return f; }
        }
        throw new Fail("订单不存在");
    }

    // ---- payment from the balance ----

    static Object parkcardorder(Store s, String action, Req r) {
        if ("prepay".equals(action)) return prepay(s, r);
        if (!"cardpayment".equals(action)) return null;
        User u = AccountApi.who(s, r);
        JsonObject ext = null;
        if (r.get("extdata") != null && r.get("extdata").startsWith("{")) ext = JsonParser.parseString(r.get("extdata")).getAsJsonObject();
        Store.Ticket ticket = null;
        if (r.get("coupon_id") != null) {
            for (Store.Ticket t : u.tickets) if (t.id.equals(r.get("coupon_id")) && Store.ticketState(t) == 0) ticket = t;
            if (ticket == null) throw new Fail("优惠券不可用");
        }
        // 1. what is bought and its price, worked out here but for a mall check (the app's total_fee is not trusted)
        String what;
        double price;
        Runnable deliver;
        ParkOrder o = null;
        if (r.get("berthid") != null) {                                   // street berth time
            int minutes = r.num("berthtime", 0);
            if (minutes <= 0) throw new Fail("请选择停车时长");
            if (r.get("orderId") != null) o = order(s, r.get("orderId")).order;
            JsonObject park = o != null ? s.park(o.parkId) : s.parkOfBerth(r.get("berthid"));
            if (park == null) throw new Fail("泊位号不存在");
            price = berthPrice(park, o, minutes);
            boolean fresh = o == null;                                   // parks the car at this berth now
            if (fresh) {
                o = s.newParkOrder(park, plateOf(u, r.get("plateid")), r.get("berthid"), Store.now());
                o.state = "6";
                o.source = 0;
            }
            ParkOrder order = o;
            what = "停车缴费";
            deliver = () -> {
                if (fresh) u.orders.add(order);
                order.prepay = round(order.prepay + price);
                order.berth_time = String.valueOf(Integer.parseInt(order.berth_time) + minutes);
                order.limitTime = order.arriveTime + Integer.parseInt(order.berth_time) * 60L;
                order.is_prepay = 1;
                order.pre_pay_type = BALANCE;
            };
        } else if (ext != null && ext.has("preservePlot")) {              // reservation
            for (ParkOrder po : u.orders) {
                if (po.type == 1 && "0".equals(po.state) && "0".equals(po.status) && po.parkId.equals(ext.get("parkid").getAsString())
                        && po.plotNo.equals(ext.get("preservePlot").getAsString())) o = po;
            }
            if (o == null) throw new Fail("预约订单不存在或已支付");
            ParkOrder order = o;
            price = o.total;
            what = "预约车位";
            deliver = () -> {
                order.prepay = order.total;
                order.state = "1";
                order.pre_pay_type = BALANCE;
            };
        } else if (ext != null && ext.has("cardtype")) {                 // day/month/year card
            CardOrder c = newCard(s, u, ext.get("parkid").getAsString(), ext.get("carNumber").getAsString(), ext.get("cardtype").getAsInt(),
                    ext.get("card_starttime").getAsLong(), ext.get("card_endtime").getAsLong());
            price = c.card_payment;
            what = "购买停车卡";
            deliver = () -> {
                c.payment_status = "1";
                c.pay_type = 3;
                c.payment_time = String.valueOf(Store.now());
                u.cards.add(0, c);
            };
        } else if (ext != null && ext.has("merchantId")) {               // mall check
            JsonObject shop = null;
            for (JsonElement e : s.data.getAsJsonArray("merchants")) {
                if (e.getAsJsonObject().get("merchantId").getAsString().equals(ext.get("merchantId").getAsString())) shop = e.getAsJsonObject();
            }
            if (shop == null) throw new Fail("商户不存在");
            double amount = ext.get("amount").getAsDouble() / 100;
            price = round(ext.get("realAmount").getAsDouble() / 100);   // what the app worked out after the merchant's discount
            String name = shop.get("merchantName").getAsString(), image = r.base + "HisI/html/" + shop.get("merchantId").getAsString() + ".png";
            what = "商户消费";
            deliver = () -> {
                Store.MallOrder mo = new Store.MallOrder();
                mo.name = name;
                mo.image = image;
                mo.createTime = Store.now();
                mo.amount = amount;
                mo.realAmount = price;
                mo.payType = 3;
                u.mallOrders.add(0, mo);
            };
        } else if (r.get("orderId") != null && r.get("orderId").contains("_")) {   // arrears picked together ("a_b")
            List<ParkOrder> list = new ArrayList<>();
            double sum = 0;
            for (String id : r.get("orderId").split("_")) {
                ParkOrder po = order(s, id).order;
                if (po == null || !isArrear(refresh(s, po))) throw new Fail("该订单无需支付");
                list.add(po);
                sum += due(po);
            }
            price = round(sum);
            what = "停车缴费";
            deliver = () -> list.forEach(po -> { po.state = "1"; po.payType = BALANCE; });
            o = list.get(0);
        } else if (r.get("orderId") != null) {                           // an unpaid order (arrears: any plate's)
            Found f = order(s, r.get("orderId"));
            if (f.user != u && f.order == null) throw new Fail("订单不存在");
            if (f.order != null) {
                ParkOrder order = refresh(s, f.order);
                if (!"0".equals(order.state) || order.endTime == null && order.type == 0) throw new Fail("该订单无需支付");
                price = due(order);
                what = "停车缴费";
                deliver = () -> {
                    order.state = "1";
                    order.payType = BALANCE;
                };
                o = order;
            } else if (f.card != null) {
                if (!"0".equals(f.card.payment_status)) throw new Fail("该订单无需支付");
                price = f.card.card_payment;
                what = "购买停车卡";
                deliver = () -> {
                    f.card.payment_status = "1";
                    f.card.pay_type = 3;
                    f.card.payment_time = String.valueOf(Store.now());
                };
            } else {
                if (!"3".equals(f.charge.order_stat)) throw new Fail("该订单无需支付");
                price = f.charge.total_money;
                what = "充电缴费";
                deliver = () -> f.charge.order_stat = "4";
            }
        } else {
            throw new Fail("缺少参数orderId");
        }
        // 2. coupon, balance, then the purchase itself
        double off = ticket == null ? 0 : Math.min(ticket.money, price);
        double pay = round(price - off);
        if (pay > u.balance + 1e-9) throw new Fail("余额不足");
        u.balance = round(u.balance - pay);
        if (ticket != null) {
            ticket.state = 1;
            ticket.utime = (int) Store.now();
            if (o != null) o.coupon_amount = round(o.coupon_amount + off);
        }
        deliver.run();
        s.addBill(u, what, 1, pay, "余额");
        return m("return_code", "SUCCESS", "return_msg", "支付成功", "balance", u.balance, "tickets", AccountApi.unusedTickets(u),
                "consumeerDetailCounts", u.bills.size());
    }

    /** A wallet prepay order (payway 2 WeChat, 3 Alipay) for what the request names; it stays unpaid. */
    static Object prepay(Store s, Req r) {
        String way = r.need("payway");
        if (!"2".equals(way) && !"3".equals(way)) throw new Fail("不支持的支付方式");
        int fee = r.num("total_fee", 0);
        if (fee <= 0) throw new Fail("支付金额错误");
        Store.Prepay p = new Store.Prepay();
        p.out_trade_no = s.newId("W");
        p.uid = AccountApi.who(s, r).uid;
        p.payway = way;
        p.paysource = r.get("paysource", "0");
        p.total_fee = fee;
        p.orderId = r.get("orderId");
        p.extdata = r.get("extdata");
        p.subject = r.get("subject", "停车服务");
        p.body = r.get("body", p.subject);
        s.prepays.add(p);
        String nonce = s.newCode() + s.newCode(), time = String.valueOf(Store.now());
        // The WeChat Pay fields are built locally in this stub: a fixed appid and partnerid, a
        // prepayid made from the time and the trade number, and an MD5 of three fields as the
        // sign. WeChat Pay itself issues the prepayid from its own order API and signs over all of
        // the fields with the merchant key.
        if ("2".equals(way)) {
            String prepayId = "wx" + time + p.out_trade_no;
            return m("appid", "wx0000000000000000", "partnerid", "1000000001", "prepayid", prepayId, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", time, "sign", BackendServer.md5("prepayid=" + prepayId + "&noncestr=" + nonce + "&timestamp=" + time));
        }
        // The order string names sign_type RSA2 and carries a fixed app_id, but the sign appended
        // below is only an MD5 digest of the string. Alipay expects an RSA2 signature made with
        // the merchant's private key.
        String order = "app_id=2016000000000000&biz_content={\"out_trade_no\":\"" + p.out_trade_no + "\",\"total_amount\":\""
                + String.format("%.2f", fee / 100.0) + "\",\"subject\":\"" + p.subject + "\",\"body\":\"" + p.body
                + "\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + time + "&version=1.0";
        return m("return_code", "SUCCESS", "return_msg", order + "&sign=" + BackendServer.md5(order));
    }

    static String plateOf(User u, String plateId) {
        for (Store.Plate p : u.plates) if (String.valueOf(p.id).equals(plateId) || plateId == null && "1".equals(p.is_default)) return p.car_number;
        throw new Fail("请先绑定车牌");
    }

    /** A card order (not yet stored) after the checks of checkOrderNew; priced from the park's prices. */
    static CardOrder newCard(Store s, User u, String parkId, String plate, int type, long start, long end) {
        JsonObject park = s.park(parkId);
        if (park == null || !park.has("cards")) throw new Fail("该停车场不办理停车卡");
        plate = plate.replace("·", "");
        String number = plate;
        Store.Plate bound = u.plates.stream().filter(p -> p.car_number.equals(number)).findFirst().orElse(null);
        if (bound == null) throw new Fail("请先绑定车牌" + plate);
        if (end <= start || end < Store.now()) throw new Fail("有效期错误");
        for (CardOrder c : u.cards) {
            if (c.park_id.equals(parkId) && c.car_number.equals(plate) && "1".equals(c.payment_status)
                    && Long.parseLong(c.card_starttime) < end && Long.parseLong(c.card_endtime) > start) {
                throw new Fail("该车辆在此期间已有停车卡");
            }
        }
        if (PlaceApi.sold(s, park, start, end) >= park.get("cards").getAsInt()) throw new Fail("该时段车位已售完");
        long days = Math.max(1, Math.round((end - start + 1) / 86400.0));
        String key = new String[]{"day_price", "day_price", "month_price", "season_price", "year_price", "half_year_price"}[Math.max(0, Math.min(type, 5))];
        if (!park.has(key)) throw new Fail("该停车场不办理此类停车卡");
        double unit = Double.parseDouble(park.get(key).getAsString());
        double price = type == 1 ? unit * days : type == 2 ? unit * Math.max(1, Math.round(days / 30.0)) : unit;
        CardOrder c = new CardOrder();
        c.id = Integer.parseInt(s.newId(""));
        c.park_id = parkId;
        c.parkName = park.get("name").getAsString();
        c.plate_id = String.valueOf(bound.id);
        c.car_number = c.plateNum = plate;
        c.out_trade_no = "T" + c.id;
        c.user_id = String.valueOf(u.uid);
        c.card_starttime = String.valueOf(start);
        c.card_endtime = String.valueOf(end);
        c.created_time = String.valueOf(Store.now());
        c.card_type = type;
        c.monthlypay = park.has("monthlypay") ? Integer.parseInt(park.get("monthlypay").getAsString()) : 0;
        c.card_payment = c.renew_price = round(price);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        if (type == 1) {
            for (long t = start; t <= end; t += 86400) c.card_time.add(day.format(new Date(t * 1000)));
        } else {
            c.card_time.add(day.format(new Date(start * 1000)) + "至" + day.format(new Date(end * 1000)));
        }
        return c;
    }

    // ---- orderInfo.do ----

    static Object orderInfo(Store s, String action, Req r) {
        int page = Math.max(1, r.num("page", 1)), size = r.num("size", 10);
        switch (action) {
            case "stopCar": {
                User u = AccountApi.who(s, r);
                List<ParkOrder> list = new ArrayList<>(u.orders);
                list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
                for (ParkOrder o : list) refresh(s, o);
                return m("ret", 1, "msg", "", "data", page(list, page, size));
            }
            case "parkingPlace": {
                User u = AccountApi.who(s, r);
                int monthly = r.num("ordertype", 0);
                List<CardOrder> list = new ArrayList<>();
                for (CardOrder c : u.cards) if (c.monthlypay == monthly) list.add(c);
                return m("ret", 1, "msg", "", "data", page(list, page, size));
            }
            case "charge": {
                User u = AccountApi.who(s, r);
                if (u.charging != null) PlaceApi.meter(u.charging, Store.now());
                return m("ret", "1", "msg", "", "data", page(u.charges, page, size));
            }
            case "detail": {
                Found f = order(s, r.need("orderId"));
                if (f.order != null) return m("ret", 1, "msg", "", "data", refresh(s, f.order));
                if (f.card != null) return m("ret", 1, "msg", "", "data", f.card);
                if (f.charge == f.user.charging) PlaceApi.meter(f.charge, Store.now());
                return m("ret", 1, "msg", "", "data", f.charge);
            }
            case "cancelOrder": {
                Found f = order(s, r.need("orderId"));
                if (f.card != null && "0".equals(f.card.payment_status)) {
                    f.card.payment_status = "3";
                } else if (f.order != null && f.order.type == 1 && "0".equals(f.order.status) && "0".equals(f.order.state)) {
                    f.order.status = "2";
                    f.order.state = "2";
                } else {
                    throw new Fail("该订单不能取消");
                }
                return m("ret", 1, "msg", "订单已取消");
            }
            case "refund": {
                Found f = order(s, r.need("orderId"));
                CardOrder c = f.card;
                if (c == null || !"1".equals(c.payment_status) || c.card_type != 1 || Long.parseLong(c.card_starttime) <= Store.now()) {
                    throw new Fail("该订单不可退款");
                }
                c.payment_status = "4";
                f.user.balance = round(f.user.balance + c.card_payment);
                s.addBill(f.user, "停车卡退款", 2, c.card_payment, "余额");
                return m("ret", 1, "msg", "退款成功，已退回账户余额");
            }
            case "checkOrderNew": {
                User u = AccountApi.who(s, r);
                long start = (long) r.dbl("card_starttime", 0), end = (long) r.dbl("card_endtime", 0);
                CardOrder c = newCard(s, u, r.need("parkid"), r.need("carNumber"), r.num("cardtype", 1), start, end);
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                String msg = c.parkName + "\n车牌：" + c.car_number + "\n有效期：" + day.format(new Date(start * 1000)) + " 至 "
                        + day.format(new Date(end * 1000)) + "\n金额：" + c.card_payment + "元";
                return m("ret", "1", "msg", msg, "currentTime", System.currentTimeMillis(), "cardType", c.card_type,
                        "parkId", Integer.parseInt(c.park_id));
            }
            case "messageList": {
                User u = AccountApi.who(s, r);
                boolean notices = r.num("type", 1) == 2;
                List<Store.Message> list = new ArrayList<>();
                for (Store.Message msg : u.messages) {
                    if (!msg.page.isEmpty()) msg.detail_url = r.base + msg.page;
                    if (msg.notice == notices) list.add(msg);
                }
                return m("ret", "1", "msg", "", "data", page(list, page, size));
            }
            case "messageDetail": {
                String id = r.need("msgId");
                for (User u : s.users.values()) {
                    for (Store.Message msg : u.messages) {
                        if (msg.msg_id.equals(id)) {
                            msg.is_read = true;
                            return m("ret", "1", "msg", "", "data", msg);
                        }
                    }
                }
                throw new Fail("消息不存在");
            }
            case "openInvoice": {
                User u = AccountApi.who(s, r);
                List<Object> list = new ArrayList<>();
                for (ParkOrder o : u.orders) {
                    if ("1".equals(o.state) && o.ie_invoice == 0 && o.total - o.coupon_amount > 0) {
                        list.add(m("id", o.orderId, "parkName", o.parkName, "plateNum", o.plateNum,
                                "endTime", String.valueOf(o.endTime != null ? o.endTime : o.createTime),
                                "total", String.valueOf(o.total), "type", "0", "coupon_amount", o.coupon_amount));
                    }
                }
                for (ChargeOrder c : u.charges) {
                    if ("4".equals(c.order_stat) && !c.invoiced && c.total_money > 0) {
                        list.add(m("id", c.order_id, "parkName", c.station_name, "plateNum", "", "endTime", String.valueOf(c.end_time),
                                "total", String.valueOf(c.total_money), "type", "6", "coupon_amount", 0));   // 1-5 label cards
                    }
                }
                return m("ret", 1, "msg", "", "data", list);
            }
            case "invoiceHistory": {
                User u = AccountApi.who(s, r);
                return m("ret", "1", "msg", "", "data", u.invoices);
            }
            case "itinerary": {
                List<Object> trips = new ArrayList<>();
                for (String id : ids(r.get("orderids"))) {
                    ParkOrder o = order(s, id).order;
                    if (o == null) continue;
                    trips.add(m("orderId", o.orderId, "parkName", o.parkName, "plateNum", o.plateNum, "plotNo", o.plotNo,
                            "createTime", String.valueOf(o.createTime), "endTime", String.valueOf(o.endTime != null ? o.endTime : o.createTime),
                            "total", String.valueOf(round(o.total - o.coupon_amount)), "payType", 3, "state", 1, "type", "0", "orderType", "0"));
                }
                for (String id : ids(r.get("c_orderids"))) {
                    ChargeOrder c = order(s, id).charge;
                    if (c == null) continue;
                    trips.add(m("orderId", c.order_id, "parkName", c.station_name, "plateNum", "", "plotNo", c.equipment_id,
                            "createTime", String.valueOf(c.start_time), "endTime", String.valueOf(c.end_time),
                            "total", String.valueOf(c.total_money), "payType", 3, "state", 1, "type", "6", "orderType", "1"));
                }
                if (trips.isEmpty()) throw new Fail("缺少参数orderids");
                return m("ret", 1, "msg", "", "data", trips);
            }
            case "invoice": {
                User u = AccountApi.who(s, r);
                String email = r.need("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("邮箱格式错误");
                if (r.num("typeflag", 1) == 0) {
                    r.need("company");
                    r.need("taxpayer");
                }
                List<ParkOrder> parks = new ArrayList<>();
                List<ChargeOrder> charges = new ArrayList<>();
                double total = 0;
                for (String id : ids(r.get("orderids"))) {
                    Found f = order(s, id);
                    if (f.user != u || f.order == null || !"1".equals(f.order.state) || f.order.ie_invoice != 0) throw new Fail("订单" + id + "不能开票");
                    parks.add(f.order);
                    total += f.order.total - f.order.coupon_amount;
                }
                for (String id : ids(r.get("c_orderids"))) {
                    Found f = order(s, id);
                    if (f.user != u || f.charge == null || !"4".equals(f.charge.order_stat) || f.charge.invoiced) throw new Fail("订单" + id + "不能开票");
                    charges.add(f.charge);
                    total += f.charge.total_money;
                }
                if (parks.isEmpty() && charges.isEmpty()) throw new Fail("请选择开票订单");
                for (ParkOrder o : parks) o.ie_invoice = 1;
                for (ChargeOrder c : charges) c.invoiced = true;
                Store.Invoice inv = new Store.Invoice();
                inv.id = Integer.parseInt(s.newId(""));
                inv.uin = (int) u.uid;
                inv.total = round(total);
                inv.parkName = !parks.isEmpty() ? parks.get(0).parkName : charges.get(0).station_name;
                inv.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                inv.email = email;
                inv.company = r.get("company", "个人");
                inv.content = "停车服务费";
                inv.taxpayer = r.get("taxpayer", "");
                inv.orderids = r.get("orderids", "");
                inv.c_orderids = r.get("c_orderids", "");
                // The trip dates (Unix seconds, comma separated) that the invoice detail lists.
                List<String> trips = new ArrayList<>();
                for (ParkOrder o : parks) trips.add(String.valueOf(o.endTime != null ? o.endTime : o.createTime));
                inv.itinerary = String.join(",", trips);
                trips.clear();
                for (ChargeOrder c : charges) trips.add(String.valueOf(c.end_time));
                inv.c_itinerary = String.join(",", trips);
                inv.remark = r.get("remark", "");
                inv.accountName = r.get("accountName", "");
                inv.accountNo = r.get("accountNo", "");
                inv.accountPhone = r.get("accountPhone", "");
                inv.accountAddr = r.get("accountAddr", "");
                inv.url = r.base + "HisI/html/invoice" + inv.id + ".pdf";
                u.invoices.add(0, inv);
                BackendServer.log("invoice " + inv.id + " of " + inv.total + " sent to " + email);
                return m("ret", 0, "msg", "开票申请已提交，发票将发送至" + email);
            }
            case "invoiceAgain": {
                String email = r.need("email");
                int id = r.num("invoiceid", -1);
                for (User u : s.users.values()) {
                    for (Store.Invoice inv : u.invoices) {
                        if (inv.id == id) {
                            inv.email = email;
                            BackendServer.log("invoice " + id + " sent again to " + email);
                            return m("ret", 0, "msg", "发票已重新发送至" + email);
                        }
                    }
                }
                throw new Fail("发票不存在");
            }
            default:
                return null;
        }
    }

    static List<String> ids(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) for (String id : Arrays.asList(csv.split(","))) if (!id.trim().isEmpty()) list.add(id.trim());
        return list;
    }
}
