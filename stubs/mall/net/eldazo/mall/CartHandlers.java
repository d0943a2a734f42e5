// Stands in for the mall server's methods for buying (cart, settlement, order creation, payment, coupons):
// each handler does the work on the in-memory Store, and the UnionPay page is a plain one served from here.
package net.eldazo.mall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartHandlers {
    static final String ORDER = "/order/rest";
    static final String PAY = "/Pay/rest";
    static final int COUPON_PAGE = 10;

    static void install(final MallServer server, final Store store) {
        server.put(Handlers.CART, "ypzdw.cart.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, List<JSONObject>> group : groups(store, call.account.cart).entrySet()) {
                    JSONObject shop = store.shops.get(group.getKey());
                    JSONObject item = new JSONObject(true);
                    item.put("shopname", shop.get("name"));
                    item.put("companyname", shop.get("company"));
                    item.put("salerid", shop.get("uid"));
                    item.put("isopen", shop.get("status"));
                    item.put("isdeal", shop.get("isdeal"));
                    item.put("islogistics", shop.get("logist"));
                    item.put("freepostenable", shop.get("postage"));
                    item.put("has_coupon", shop.get("has_coupon"));
                    item.put("orderpostamount", shop.getIntValue("postprice"));
                    item.put("freepostamount", shop.getIntValue("freepostamount"));
                    item.put("minprice", shop.getIntValue("sendprice"));
                    JSONArray goods = new JSONArray();
                    for (JSONObject line : group.getValue()) {
                        JSONObject offer = store.goods.get(line.getInteger("goodsid"));
                        JSONObject row = goodsRow(store, offer);
                        for (String key : new String[]{"inventory", "iscontrol", "validitydate", "minnum", "incremental"})
                            row.put(key, offer.get(key));
                        row.put("buynum", line.getIntValue("buynum"));
                        row.put("status", offer.getIntValue("inventory") >= line.getIntValue("buynum") ? 1 : 0);
                        row.put("promos", promos(store, call.account, offer));
                        goods.add(row);
                    }
                    item.put("goods", goods);
                    item.put("events", shop.getJSONArray("events"));
                    list.add(item);
                }
                return list;
            }
        });
        server.put(Handlers.CART, "ypzdw.cart.update", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject offer = Handlers.offer(store, call.args.getIntValue("goodsid"));
                JSONObject line = line(call.account, offer.getIntValue("goodsid"));
                int num = call.args.getIntValue("num");
                if (line == null)
                    throw new MallServer.Fail("购物车中没有此商品");
                Handlers.checkQuantity(offer, num);
                line.put("buynum", num);
                return new JSONArray();
            }
        });
        server.put(Handlers.CART, "ypzdw.cart.delete", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                List<String> ids = Arrays.asList(call.args.getString("goodsid").split("\\|"));
                int before = call.account.cart.size();
                for (int i = call.account.cart.size() - 1; i >= 0; i--) {
                    if (ids.contains(call.account.cart.get(i).getString("goodsid")))
                        call.account.cart.remove(i);
                }
                if (before == call.account.cart.size())
                    throw new MallServer.Fail("购物车中没有这些商品");
                return new MallServer.Ok("删除成功", new JSONArray());
            }
        });
        server.put(Handlers.CART, "ypzdw.cart.clearcart", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                call.account.cart.clear();
                return new JSONArray();
            }
        });
        server.put(Handlers.CART, "ypzdw.cart.settle", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                double total = 0;
                JSONArray list = new JSONArray();
                for (JSONObject bill : settle(store, call.account, call.args.getString("goodsids"))) {
                    JSONObject shop = store.shops.get(bill.getInteger("salerid"));
                    JSONObject row = new JSONObject(true);
                    row.put("salerid", shop.get("uid"));
                    row.put("isopen", shop.get("status"));
                    row.put("isdeal", shop.get("isdeal"));
                    row.put("islogistics", shop.get("logist"));
                    row.put("freepostenable", shop.get("postage"));
                    row.put("companyname", shop.get("company"));
                    row.put("shopname", shop.get("name"));
                    for (String key : new String[]{"goodsprice", "payprice", "orderpostamount", "agioprice"})
                        row.put(key, bill.get(key));
                    row.put("freepostamount", shop.getDoubleValue("freepostamount"));
                    row.put("minprice", shop.getDoubleValue("sendprice"));
                    JSONArray coupons = new JSONArray();
                    for (JSONObject taken : call.account.coupons) {
                        JSONObject coupon = store.coupons.get(taken.getInteger("id"));
                        if (taken.getIntValue("used") == 0 && valid(store, coupon)
                                && (coupon.getIntValue("vendor_id") == 0 || coupon.getIntValue("vendor_id") == shop.getIntValue("uid")))
                            coupons.add(coupon(store, coupon, 1, 0, usable(coupon, bill) ? 1 : 0));
                    }
                    row.put("order_coupon_list", coupons);
                    JSONArray goods = new JSONArray();
                    for (JSONObject line : bill.getJSONArray("lines").toJavaList(JSONObject.class)) {
                        JSONObject offer = store.goods.get(line.getInteger("goodsid"));
                        JSONObject g = goodsRow(store, offer);
                        for (String key : new String[]{"inventory", "iscontrol", "validitydate"})
                            g.put(key, offer.get(key));
                        g.put("goodsnum", line.get("num"));
                        g.put("giftcount", line.get("giftcount"));
                        g.put("goodsprice", line.get("price"));
                        g.put("smallprice", round(line.getDoubleValue("payprice") * line.getIntValue("num")));
                        g.put("payprice", line.get("payprice"));
                        JSONArray promos = new JSONArray();
                        for (JSONObject promo : promos(store, call.account, offer).toJavaList(JSONObject.class)) {
                            if (promo.getIntValue("promotype") == 1 && line.getDoubleValue("payprice") < line.getDoubleValue("price"))
                                promos.add(new JSONObject(true).fluentPut("promotype", 1).fluentPut("typename", "特价"));
                            if (promo.getIntValue("promotype") == 2)
                                promos.add(new JSONObject(true).fluentPut("promotype", 2).fluentPut("typename", "买赠"));
                        }
                        g.put("promos", promos);
                        goods.add(g);
                    }
                    row.put("goods", goods);
                    list.add(row);
                    total += bill.getDoubleValue("payprice");
                }
                JSONObject answer = new JSONObject(true);
                answer.put("totalprice", round(total));
                answer.put("list", list);
                return Handlers.array(answer);
            }
        });
        server.put(ORDER, "ypzdw.order.add", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                Store.Account account = call.account;
                JSONObject address = null;
                for (JSONObject each : account.addresses) {
                    if (each.getIntValue("id") == call.args.getIntValue("attrid"))
                        address = each;
                }
                if (address == null)
                    throw new MallServer.Fail("请选择收货地址");
                List<JSONObject> bills = settle(store, account, call.args.getString("goodsids"));
                Map<Integer, JSONObject> chosen = new LinkedHashMap<>();
                for (JSONObject pick : JSON.parseArray(call.args.getString("coupons"), JSONObject.class)) {
                    JSONObject taken = null;
                    for (JSONObject each : account.coupons) {
                        if (each.getIntValue("id") == pick.getIntValue("coupon_id") && each.getIntValue("used") == 0)
                            taken = each;
                    }
                    JSONObject coupon = store.coupons.get(pick.getInteger("coupon_id"));
                    JSONObject bill = null;
                    for (JSONObject each : bills) {
                        if (each.getIntValue("salerid") == pick.getIntValue("shop_id"))
                            bill = each;
                    }
                    if (taken == null || bill == null || chosen.containsKey(bill.getInteger("salerid")) || chosen.containsValue(taken)
                            || !valid(store, coupon) || !usable(coupon, bill)
                            || (coupon.getIntValue("vendor_id") != 0 && coupon.getIntValue("vendor_id") != bill.getIntValue("salerid")))
                        throw new MallServer.Fail("优惠券不可用");
                    chosen.put(bill.getInteger("salerid"), taken);
                }
                JSONArray codes = new JSONArray();
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date(store.now() * 1000));
                for (JSONObject bill : bills) {
                    JSONObject taken = chosen.get(bill.getInteger("salerid"));
                    double couponprice = taken == null ? 0 : store.coupons.get(taken.getInteger("id")).getDoubleValue("amount");
                    JSONObject order = new JSONObject(true);
                    order.put("ordercode", day + store.nextId());
                    order.put("uname", account.uname);
                    order.put("salerid", bill.get("salerid"));
                    order.put("orderstatus", 1);
                    order.put("orderdate", store.now());
                    order.put("closedate", 0);
                    order.put("closereason", "");
                    order.put("note", call.args.getString("note"));
                    JSONObject to = new JSONObject(true);
                    to.put("uname", address.get("uname"));
                    to.put("phone", address.get("phone"));
                    to.put("areaname", store.areaName(address.getLongValue("area")));
                    to.put("address", address.get("address"));
                    order.put("address", to);
                    JSONArray goods = new JSONArray();
                    for (JSONObject line : bill.getJSONArray("lines").toJavaList(JSONObject.class)) {
                        JSONObject g = new JSONObject(true);
                        for (String key : new String[]{"goodsid", "num", "price", "payprice"})
                            g.put(key, line.get(key));
                        g.put("outnum", 0);
                        goods.add(g);
                        account.cart.remove(line(account, line.getIntValue("goodsid")));
                    }
                    order.put("goods", goods);
                    order.put("goodsprice", bill.get("goodsprice"));
                    order.put("agioprice", bill.get("agioprice"));
                    order.put("couponprice", couponprice);
                    order.put("orderrealpost", bill.get("orderpostamount"));
                    order.put("paidinprice", round(Math.max(0, bill.getDoubleValue("payprice") - couponprice)));
                    order.put("redpacketprice", 0);
                    order.put("isreceipt", 0);
                    order.put("commentstatus", 0);
                    store.orders.add(order);
                    if (taken != null)
                        taken.put("used", 1);
                    codes.add(new JSONObject(true).fluentPut("ordercode", order.get("ordercode")));
                }
                return codes;
            }
        });
        server.put(PAY, "ypzdw.pay.orderview", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject view = new JSONObject(true);
                view.put("orders", call.args.getString("orders"));
                view.put("totalmoney", round(due(store, call.account, call.args.getString("orders"))));
                view.put("tips", "请向以下账户转账，并在附言中注明订单号，款项到账后订单即进入出库。");
                view.put("bankname", "中国农业银行广州天河支行");
                view.put("bankno", "6228 4800 0000 0000 001");
                view.put("accname", "广州医药电商平台有限公司");
                view.put("accountbalance", call.account.balance);
                view.put("redpacketbalance", call.account.redpacket);
                return Handlers.array(view);
            }
        });
        server.put(PAY, "ypzdw.pay.orderpay", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                Store.Account account = call.account;
                String orders = call.args.getString("orders");
                double due = due(store, account, orders);
                double redpacket = call.args.getIntValue("useredpacket") == 1 ? Math.min(account.redpacket, due) : 0;
                double balance = call.args.getIntValue("useaccount") == 1 ? Math.min(account.balance, due - redpacket) : 0;
                JSONObject bill = new JSONObject(true);
                bill.put("billcode", "B" + store.nextId());
                bill.put("orders", orders);
                bill.put("uname", account.uname);
                bill.put("redpacket", round(redpacket));
                bill.put("balance", round(balance));
                bill.put("online", round(due - redpacket - balance));
                bill.put("status", 0);
                JSONObject answer = new JSONObject(true);
                answer.put("billcode", bill.get("billcode"));
                answer.put("payurl", "");
                answer.put("payparam", "");
                if (call.args.getIntValue("useonline") == 0) {
                    if (call.args.getIntValue("useaccount") != 1)
                        throw new MallServer.Fail("请选择支付方式");
                    if (round(redpacket + balance) < round(due))
                        throw new MallServer.Fail("账户余额不足");
                    account.redpacket = round(account.redpacket - redpacket);
                    account.balance = round(account.balance - balance);
                    for (JSONObject order : orders(store, account, orders)) {
                        double part = Math.min(redpacket, order.getDoubleValue("paidinprice"));
                        order.put("redpacketprice", round(part));
                        redpacket -= part;
                        order.put("orderstatus", 2);
                    }
                    bill.put("status", 1);
                    answer.put("paychannel", -1);
                } else if (call.args.getIntValue("onlinetype") == 2) {
                    answer.put("paychannel", 2);
                    // The Alipay order string in this stub has only out_trade_no, subject and
                    // total_fee. A real Alipay mobile payment string also carries the partner and
                    // seller ids, a notify URL and a signature (sign, sign_type), and Alipay
                    // rejects an unsigned one.
                    answer.put("payparam", "out_trade_no=\"" + bill.get("billcode") + "\"&subject=\"订单" + orders
                            + "\"&total_fee=\"" + bill.get("online") + "\"");
                } else if (call.args.getIntValue("onlinetype") == 1) {
                    answer.put("paychannel", 1);
                    answer.put("payurl", server.url() + "/Pay/unionpay?billcode=" + bill.get("billcode"));
                } else {
                    throw new MallServer.Fail("请选择支付方式");
                }
                store.bills.put(bill.getString("billcode"), bill);
                answer.put("billstatus", bill.get("status"));
                return Handlers.array(answer);
            }
        });
        server.put(PAY, "ypzdw.pay.billstatus", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject bill = store.bills.get(call.args.getString("billcode"));
                int status = bill == null || !bill.getString("uname").equals(call.account.uname) ? -1 : bill.getIntValue("status");
                return Handlers.array(new JSONObject(true).fluentPut("status", status));
            }
        });
        // The page shown for a UnionPay payment in this stub only reports the bill and the amount
        // due, and no handler here ever marks an online bill paid, so its status stays 0. The real
        // UnionPay page takes the card payment and tells the merchant of the result.
        server.putRaw("/Pay/unionpay", false, new MallServer.RawHandler() {
            @Override
            public Object handle(MallServer.Raw call) {
                JSONObject bill = store.bills.get(call.query.get("billcode"));
                String page = "<html><head><meta charset=\"utf-8\"><title>银联支付</title></head><body>"
                        + "<p>此页面代替银联的网上支付页面：测试环境不连接银行，账单 " + call.query.get("billcode")
                        + (bill == null ? " 不存在。" : " 待付 ¥" + bill.get("online") + "，未支付。")
                        + "</p><p>请点击左上角返回。</p></body></html>";
                return page.getBytes(StandardCharsets.UTF_8);
            }
        });
        server.putRaw("/coupon/getshopcouponlist", true, new MallServer.RawHandler() {
            @Override
            public Object handle(MallServer.Raw call) {
                JSONArray list = new JSONArray();
                for (JSONObject coupon : store.coupons.values()) {
                    if (coupon.getString("vendor_id").equals(call.query.get("vendor_id")) && valid(store, coupon))
                        list.add(coupon(store, coupon, taken(call.account, coupon) == null ? 0 : 1, 0, 1));
                }
                return list;
            }
        });
        server.putRaw("/coupon/acquireshopcoupon", true, new MallServer.RawHandler() {
            @Override
            public Object handle(MallServer.Raw call) {
                JSONObject coupon = store.coupons.get(JSON.parseObject(new String(call.body, StandardCharsets.UTF_8)).getInteger("coupon_id"));
                if (coupon == null || !valid(store, coupon))
                    throw new MallServer.Fail("优惠券已失效");
                if (taken(call.account, coupon) != null)
                    throw new MallServer.Fail("您已领取过此优惠券");
                call.account.coupons.add(new JSONObject(true).fluentPut("id", coupon.get("id")).fluentPut("used", 0));
                return new MallServer.Ok("领取成功", new JSONArray());
            }
        });
        server.putRaw("/coupon/getmycoupon", true, new MallServer.RawHandler() {
            @Override
            public Object handle(MallServer.Raw call) {
                int type = Integer.parseInt(call.query.get("type"));
                int page = Integer.parseInt(call.query.get("page"));
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject taken : call.account.coupons) {
                    JSONObject coupon = store.coupons.get(taken.getInteger("id"));
                    boolean expired = coupon.getLongValue("valid_end_date") <= store.now();
                    int tab = taken.getIntValue("used") == 1 ? 1 : expired ? 2 : 0;
                    if (tab == type)
                        rows.add(coupon(store, coupon, 1, taken.getIntValue("used"), expired ? 0 : 1));
                }
                int pages = (rows.size() + COUPON_PAGE - 1) / COUPON_PAGE;
                JSONArray list = new JSONArray();
                for (JSONObject row : Handlers.page(rows, page, COUPON_PAGE)) {
                    row.put("page_count", pages);
                    list.add(row);
                }
                JSONObject answer = new JSONObject(true);
                answer.put("coupon_list", list);
                answer.put("coupon_count", rows.size());
                answer.put("page_count", pages);
                return answer;
            }
        });
    }

    /** The account's cart lines by shop uid, shops in the order their first line was added. */
    static Map<Integer, List<JSONObject>> groups(Store store, List<JSONObject> lines) {
        Map<Integer, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject line : lines) {
            Integer uid = store.goods.get(line.getInteger("goodsid")).getInteger("uid");
            if (!groups.containsKey(uid))
                groups.put(uid, new ArrayList<JSONObject>());
            groups.get(uid).add(line);
        }
        return groups;
    }

    static JSONObject line(Store.Account account, int goodsid) {
        for (JSONObject line : account.cart) {
            if (line.getIntValue("goodsid") == goodsid)
                return line;
        }
        return null;
    }

    /** The variety's names and picture for a goods row of the cart or the settlement. */
    static JSONObject goodsRow(Store store, JSONObject offer) {
        JSONObject variety = store.varieties.get(offer.getInteger("specbindid"));
        JSONObject row = new JSONObject(true);
        row.put("goodsid", offer.get("goodsid"));
        row.put("pic", variety.get("pic"));
        row.put("pname", variety.get("comname"));
        row.put("specification", variety.get("specification"));
        row.put("utils", variety.get("utils"));
        row.put("factory", variety.get("factory"));
        row.put("allownum", variety.get("approval"));
        row.put("goodsprice", offer.get("price"));
        return row;
    }

    /** The goods' promotions now: its special price (a running flash sale's first) with what the buyer already bought at it, and its gift rules. */
    static JSONArray promos(Store store, Store.Account account, JSONObject offer) {
        JSONArray promos = new JSONArray();
        JSONObject event = Handlers.event(store, offer);
        if (event != null) {
            int bought = 0;
            for (JSONObject order : store.orders) {
                if (!order.getString("uname").equals(account.uname) || order.getIntValue("orderstatus") == -1)
                    continue;
                for (JSONObject g : order.getJSONArray("goods").toJavaList(JSONObject.class)) {
                    if (g.getIntValue("goodsid") == offer.getIntValue("goodsid") && g.getDoubleValue("payprice") == event.getDoubleValue("saleprice"))
                        bought += g.getIntValue("num");
                }
            }
            JSONObject special = new JSONObject(true);
            special.put("promotype", 1);
            special.put("proprice", event.get("saleprice"));
            special.put("limitnum", event.getIntValue("limitnum"));
            special.put("totalcount", bought);
            special.put("activityinventory", event.getIntValue("activityinventory"));
            special.put("rules", new JSONArray());
            promos.add(special);
        }
        for (JSONObject promo : offer.getJSONArray("promos").toJavaList(JSONObject.class)) {
            if (promo.getIntValue("promotype") == 2)
                promos.add(promo);
        }
        return promos;
    }

    /**
     * Prices the cart lines named in goodsids ("12,34"), one bill per shop: {salerid, goodsprice (list prices),
     * agioprice (special prices, discount and cash-off), orderpostamount, payprice, lines [{goodsid, num, price,
     * payprice (unit price charged), giftcount}]}. Refuses closed shops, goods out of stock and shops under their minimum.
     */
    static List<JSONObject> settle(Store store, Store.Account account, String goodsids) {
        List<JSONObject> lines = new ArrayList<>();
        for (String id : goodsids == null ? new String[0] : goodsids.split(",")) {
            JSONObject line = id.trim().isEmpty() ? null : line(account, Integer.parseInt(id.trim()));
            if (line == null)
                throw new MallServer.Fail("购物车中没有所选商品");
            lines.add(line);
        }
        if (lines.isEmpty())
            throw new MallServer.Fail("未选中任何商品");
        List<JSONObject> bills = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> group : groups(store, lines).entrySet()) {
            JSONObject shop = store.shops.get(group.getKey());
            if (shop.getIntValue("status") != 1 || shop.getIntValue("isdeal") != 1)
                throw new MallServer.Fail(shop.getString("name") + "暂停营业");
            double list = 0, special = 0, control = 0, plain = 0;
            JSONArray priced = new JSONArray();
            for (JSONObject line : group.getValue()) {
                JSONObject offer = store.goods.get(line.getInteger("goodsid"));
                int num = line.getIntValue("buynum");
                if (num > offer.getIntValue("inventory"))
                    throw new MallServer.Fail(store.varieties.get(offer.getInteger("specbindid")).getString("comname") + "库存不足");
                double price = offer.getDoubleValue("price"), unit = price;
                int gifts = 0;
                for (JSONObject promo : promos(store, account, offer).toJavaList(JSONObject.class)) {
                    int stock = promo.getIntValue("activityinventory"), limit = promo.getIntValue("limitnum");
                    if (promo.getIntValue("promotype") == 1 && (stock == -1 || stock >= num) && num >= offer.getIntValue("minnum")
                            && (limit == 0 || num <= limit - promo.getIntValue("totalcount")))
                        unit = promo.getDoubleValue("proprice");
                    if (promo.getIntValue("promotype") == 2) {
                        for (JSONObject rule : promo.getJSONArray("rules").toJavaList(JSONObject.class)) {
                            if (num >= rule.getIntValue("buynum"))
                                gifts = rule.getIntValue("isbyproportion") == 0 ? rule.getIntValue("getnum") : num / rule.getIntValue("buynum") * rule.getIntValue("getnum");
                        }
                    }
                }
                list += price * num;
                if (unit != price)
                    special += unit * num;
                else if (offer.getIntValue("iscontrol") == 1)
                    control += price * num;
                else
                    plain += price * num;
                JSONObject row = new JSONObject(true);
                row.put("goodsid", offer.get("goodsid"));
                row.put("num", num);
                row.put("price", price);
                row.put("payprice", unit);
                row.put("giftcount", gifts);
                priced.add(row);
            }
            double rate = 100, cut = 0;
            boolean excludeControl = false;
            for (JSONObject event : shop.getJSONArray("events").toJavaList(JSONObject.class)) {
                boolean exclude = event.getIntValue("isexcludectr") == 1;
                for (JSONObject rule : event.getJSONArray("rules").toJavaList(JSONObject.class)) {
                    if (event.getIntValue("promotype") == 2 && plain + (exclude ? 0 : control) >= rule.getDoubleValue("conditionprice")) {
                        rate = rule.getDoubleValue("amount");
                        excludeControl = exclude;
                    }
                }
            }
            double paid = special + round((plain + (excludeControl ? 0 : control)) * rate / 100) + (excludeControl ? control : 0);
            for (JSONObject event : shop.getJSONArray("events").toJavaList(JSONObject.class)) {
                for (JSONObject rule : event.getJSONArray("rules").toJavaList(JSONObject.class)) {
                    double base = paid - (event.getIntValue("isexcludectr") == 1 ? control : 0);
                    if (event.getIntValue("promotype") == 1 && base >= rule.getDoubleValue("conditionprice"))
                        cut = rule.getDoubleValue("amount");
                }
            }
            paid -= cut;
            if (paid < shop.getDoubleValue("sendprice"))
                throw new MallServer.Fail(shop.getString("name") + "未达到最低发货金额¥" + shop.getIntValue("sendprice"));
            double post = shop.getIntValue("postage") == 0 && shop.getDoubleValue("freepostamount") > 0
                    && paid < shop.getDoubleValue("freepostamount") ? shop.getDoubleValue("postprice") : 0;
            JSONObject bill = new JSONObject(true);
            bill.put("salerid", shop.get("uid"));
            bill.put("goodsprice", round(list));
            bill.put("agioprice", round(list - paid));
            bill.put("orderpostamount", post);
            bill.put("payprice", round(paid + post));
            bill.put("lines", priced);
            bills.add(bill);
        }
        return bills;
    }

    static boolean valid(Store store, JSONObject coupon) {
        return coupon != null && coupon.getLongValue("valid_start_date") <= store.now() && store.now() < coupon.getLongValue("valid_end_date");
    }

    /** A coupon fits a shop's bill when the goods to pay, postage left out, reach its minimum. */
    static boolean usable(JSONObject coupon, JSONObject bill) {
        return bill.getDoubleValue("payprice") - bill.getDoubleValue("orderpostamount") >= coupon.getDoubleValue("minimal_order_amount");
    }

    static JSONObject taken(Store.Account account, JSONObject coupon) {
        for (JSONObject taken : account.coupons) {
            if (taken.getIntValue("id") == coupon.getIntValue("id"))
                return taken;
        }
        return null;
    }

    /** A coupon as the app's Coupon bean reads it. */
    static JSONObject coupon(Store store, JSONObject coupon, int gotten, int used, int usable) {
        JSONObject shop = store.shops.get(coupon.getInteger("vendor_id"));
        JSONObject row = new JSONObject(true);
        for (String key : new String[]{"id", "code", "vendor_id", "type", "amount", "minimal_order_amount", "valid_start_date", "valid_end_date"})
            row.put(key, coupon.get(key));
        row.put("vendorId", coupon.get("vendor_id"));
        row.put("vendor_name", shop == null ? "平台通用" : shop.getString("name"));
        row.put("is_gotten", gotten);
        row.put("is_used", used);
        row.put("is_usable", usable);
        row.put("is_date_expired", coupon.getLongValue("valid_end_date") <= store.now() ? 1 : 0);
        row.put("page_count", 0);
        return row;
    }

    /** The account's orders named in "c1,c2", each still awaiting payment. */
    static List<JSONObject> orders(Store store, Store.Account account, String codes) {
        List<JSONObject> list = new ArrayList<>();
        for (String code : codes == null ? new String[0] : codes.split(",")) {
            JSONObject found = null;
            for (JSONObject order : store.orders) {
                if (order.getString("ordercode").equals(code.trim()) && order.getString("uname").equals(account.uname))
                    found = order;
            }
            if (found == null)
                throw new MallServer.Fail("订单不存在");
            if (found.getIntValue("orderstatus") != 0 && found.getIntValue("orderstatus") != 1)
                throw new MallServer.Fail("订单" + code + "不是待付款状态");
            list.add(found);
        }
        if (list.isEmpty())
            throw new MallServer.Fail("订单不存在");
        return list;
    }

    static double due(Store store, Store.Account account, String codes) {
        double due = 0;
        for (JSONObject order : orders(store, account, codes))
            due += order.getDoubleValue("paidinprice");
        return due;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
