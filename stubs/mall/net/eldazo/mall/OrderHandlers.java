// Stands in for the mall server's methods for orders (list, detail, close, receipt):
// each handler does the work on the in-memory Store.
package net.eldazo.mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OrderHandlers {
    static final String ORDER = "/order/rest";
    static final int PAGE_SIZE = 10;
    /** What an order's state is called, by orderstatus -1..6 (index + 1): the list's remark, the detail's status. */
    static final String[] STATES = {"已关闭", "等待审核", "等待付款", "等待出库", "已出库", "冲红待完成", "等待收货", "交易完成"};
    /** The orderstatus that each list filter id 1..8 shows (0 shows all; 9 is status 6 awaiting a rating). */
    static final int[] FILTERS = {0, 0, 1, 2, 3, 5, 4, 6, -1, 6};

    static void install(MallServer server, final Store store) {
        server.put(ORDER, "ypzdw.order.buyer.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                int filter = call.args.getIntValue("status");
                String keyword = call.args.getString("keyword");
                int p = Math.max(1, call.args.getIntValue("p"));
                List<JSONObject> found = new ArrayList<>();
                for (int i = store.orders.size() - 1; i >= 0; i--) {
                    JSONObject order = store.orders.get(i);
                    int status = order.getIntValue("orderstatus");
                    if (!order.getString("uname").equals(call.account.uname))
                        continue;
                    if (filter != 0 && (status != FILTERS[filter] || filter == 9 && order.getIntValue("commentstatus") != 1))
                        continue;
                    if (keyword != null && !matches(store, order, keyword))
                        continue;
                    found.add(order);
                }
                JSONArray rows = new JSONArray();
                for (JSONObject order : Handlers.page(found, p, PAGE_SIZE))
                    rows.add(row(store, order));
                JSONObject page = new JSONObject(true);
                page.put("total", found.size());
                page.put("pageindex", p);
                page.put("pagesize", PAGE_SIZE);
                page.put("rows", rows);
                return Handlers.array(page);
            }
        });
        server.put(ORDER, "ypzdw.order.detail", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                return Handlers.array(detail(store, order(store, call.account, call.args.getString("ordercode"))));
            }
        });
        server.put(ORDER, "ypzdw.order.close", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject order = order(store, call.account, call.args.getString("ordercode"));
                int status = order.getIntValue("orderstatus");
                if (status != 0 && status != 1)
                    throw new MallServer.Fail("订单" + STATES[status + 1] + "，不能关闭");
                String remark = call.args.getString("remark");
                order.put("orderstatus", -1);
                order.put("closedate", store.now());
                order.put("closereason", remark == null || remark.isEmpty() ? "买家取消订单" : remark);
                return new JSONArray();
            }
        });
        server.put(ORDER, "ypzdw.order.buyerorderreceive", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject order = order(store, call.account, call.args.getString("order"));
                if (order.getIntValue("orderstatus") != 5 || order.getIntValue("isreceipt") != 1)
                    throw new MallServer.Fail("订单" + STATES[order.getIntValue("orderstatus") + 1] + "，不能确认收货");
                Map<Integer, Integer> shipped = new HashMap<>();
                for (JSONObject line : order.getJSONArray("goods").toJavaList(JSONObject.class))
                    shipped.put(line.getInteger("goodsid"), line.getIntValue("outnum"));
                String glist = call.args.getString("glist");
                for (String pair : (glist == null ? "" : glist).split("\\|")) {
                    String[] parts = pair.split("-");
                    Integer out = parts.length == 2 ? shipped.get(Integer.valueOf(parts[0])) : null;
                    if (out == null || Integer.parseInt(parts[1]) < 0 || Integer.parseInt(parts[1]) > out)
                        throw new MallServer.Fail("收货数量有误");
                }
                order.put("orderstatus", 6);
                return new JSONArray();
            }
        });
    }

    /** The account's order by code, or a Fail the app shows. */
    static JSONObject order(Store store, Store.Account account, String ordercode) {
        for (JSONObject order : store.orders) {
            if (order.getString("ordercode").equals(ordercode) && order.getString("uname").equals(account.uname))
                return order;
        }
        throw new MallServer.Fail("订单不存在");
    }

    /** The order's code, its shop's name, or one of its products' names holds the keyword. */
    static boolean matches(Store store, JSONObject order, String keyword) {
        if (order.getString("ordercode").contains(keyword) || store.shops.get(order.getInteger("salerid")).getString("name").contains(keyword))
            return true;
        for (JSONObject line : order.getJSONArray("goods").toJavaList(JSONObject.class)) {
            if (variety(store, line).getString("comname").contains(keyword))
                return true;
        }
        return false;
    }

    static JSONObject variety(Store store, JSONObject line) {
        return store.varieties.get(Handlers.offer(store, line.getIntValue("goodsid")).getInteger("specbindid"));
    }

    static JSONObject row(Store store, JSONObject order) {
        JSONObject shop = store.shops.get(order.getInteger("salerid"));
        List<JSONObject> lines = order.getJSONArray("goods").toJavaList(JSONObject.class);
        int goodsnum = 0;
        for (JSONObject line : lines)
            goodsnum += line.getIntValue("num");
        JSONObject row = new JSONObject(true);
        row.put("ordercode", order.get("ordercode"));
        row.put("shopname", shop.get("name"));
        row.put("wholesalers", shop.get("company"));
        row.put("orderdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.getLongValue("orderdate") * 1000)));
        row.put("defaultpic", lines.isEmpty() ? "" : variety(store, lines.get(0)).get("pic"));
        row.put("remark", STATES[order.getIntValue("orderstatus") + 1]);
        row.put("orderstatus", order.get("orderstatus"));
        row.put("freepoststatus", order.getDoubleValue("orderrealpost") == 0 ? 1 : 0);
        row.put("goodsnum", goodsnum);
        row.put("commentstatus", order.getIntValue("commentstatus"));
        row.put("replystatus", 0);
        row.put("salerid", order.get("salerid"));
        row.put("isreceipt", order.getIntValue("isreceipt"));
        row.put("islogistics", shop.get("logist"));
        row.put("paidinprice", order.get("paidinprice"));
        return row;
    }

    /**
     * The order as the detail screens read it. Shipped goods (outnum) are the out list; the rest is not out, and once
     * the order has been dispatched (3 and on) that rest is reversed ("冲红") and taken off the deal.
     */
    static JSONObject detail(Store store, JSONObject order) {
        JSONObject shop = store.shops.get(order.getInteger("salerid"));
        JSONObject address = order.getJSONObject("address");
        int status = order.getIntValue("orderstatus");
        JSONObject detail = new JSONObject(true);
        detail.put("salerid", order.get("salerid"));
        detail.put("shopname", shop.get("name"));
        detail.put("companyname", shop.get("company"));
        detail.put("ordercode", order.get("ordercode"));
        detail.put("orderstatus", status);
        detail.put("remark", STATES[status + 1]);
        detail.put("displaystatus", STATES[status + 1]);
        detail.put("commentstatus", order.getIntValue("commentstatus"));
        detail.put("replystatus", 0);
        detail.put("isreceipt", order.getIntValue("isreceipt"));
        detail.put("isincludegift", 0);
        detail.put("closereason", order.getString("closereason") == null ? "" : order.getString("closereason"));
        detail.put("orderdate", order.getLongValue("orderdate"));
        detail.put("closedate", order.getLongValue("closedate"));
        detail.put("deliveryman", address.get("uname"));
        detail.put("deliverytel", address.get("phone"));
        detail.put("deliveryaddress", address.getString("areaname") + " " + address.getString("address"));
        JSONArray all = new JSONArray();
        JSONArray out = new JSONArray();
        JSONArray notout = new JSONArray();
        JSONArray red = new JSONArray();
        double outprice = 0;
        double redmoney = 0;
        for (JSONObject line : order.getJSONArray("goods").toJavaList(JSONObject.class)) {
            int num = line.getIntValue("num");
            int outnum = line.getIntValue("outnum");
            all.add(product(store, line, num));
            if (outnum > 0)
                out.add(product(store, line, outnum));
            if (outnum < num)
                notout.add(product(store, line, num - outnum));
            if (outnum < num && status >= 3)
                red.add(product(store, line, num - outnum));
            outprice += outnum * line.getDoubleValue("payprice");
            redmoney += status >= 3 ? (num - outnum) * line.getDoubleValue("payprice") : 0;
        }
        detail.put("allproducts", all);
        detail.put("outproducts", out);
        detail.put("notoutproducts", notout);
        detail.put("redproducts", red);
        detail.put("goodsprice", order.getDoubleValue("goodsprice"));
        detail.put("outprice", outprice);
        detail.put("agioprice", order.getDoubleValue("agioprice"));
        detail.put("specialprice", 0);
        detail.put("fullamount", 0);
        detail.put("salessaleprice", order.getDoubleValue("couponprice"));
        detail.put("orderrealpost", order.getDoubleValue("orderrealpost"));
        detail.put("paidinprice", order.getDoubleValue("paidinprice"));
        detail.put("redpacketprice", order.getDoubleValue("redpacketprice"));
        detail.put("redmoney", redmoney);
        detail.put("dealprice", order.getDoubleValue("paidinprice") - redmoney);
        detail.put("logists", new JSONArray());
        return detail;
    }

    static JSONObject product(Store store, JSONObject line, int num) {
        JSONObject variety = variety(store, line);
        JSONObject product = new JSONObject(true);
        product.put("goodsid", line.get("goodsid"));
        product.put("pic", variety.get("pic"));
        product.put("proname", variety.get("comname"));
        product.put("specification", variety.get("specification"));
        product.put("factory", variety.get("factory"));
        product.put("utils", variety.get("utils"));
        product.put("price", line.getDoubleValue("price"));
        product.put("payprice", line.getDoubleValue("payprice"));
        product.put("num", num);
        product.put("isgift", 0);
        return product;
    }
}
