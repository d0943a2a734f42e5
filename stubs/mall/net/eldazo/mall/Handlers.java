// Stands in for the mall server's methods that several areas share (version, areas, log-in, profile, a seller's
// goods page, a shop's header, cart.add, the address list): each handler does the work on the in-memory Store.
package net.eldazo.mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Handlers {
    static final String PASSPORT = "/passport/rest";
    static final String COMMON = "/common/rest";
    static final String MEMBER = "/member/rest";
    static final String GOODS = "/goods/rest";
    static final String STORE = "/store/rest";
    static final String CART = "/cart/rest";

    static void install(MallServer server, final Store store) {
        server.put(COMMON, "ypzdw.common.appversion", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                return array(store.version);
            }
        });
        server.put(COMMON, "ypzdw.common.area", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray list = new JSONArray();
                for (JSONObject province : store.provinces()) {
                    JSONObject area = new JSONObject(true);
                    area.put("areacode", province.getLong("c"));
                    area.put("areaname", province.getString("n"));
                    list.add(area);
                }
                return list;
            }
        });
        server.put(COMMON, "ypzdw.common.openareacount", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject count = new JSONObject();
                count.put("count", store.provinces().size());
                return array(count);
            }
        });
        server.put(COMMON, "ypzdw.common.clientlog", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                store.addClientLog(call.args);
                return new JSONArray();
            }
        });
        server.put(PASSPORT, "ypzdw.passport.login", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                Store.Account account = store.account(call.args.getString("uname"));
                if (account == null || !account.upwd.equals(call.args.getString("upwd")))
                    throw new MallServer.Fail("用户名或密码错误");
                JSONObject session = new JSONObject();
                session.put("session", store.login(account));
                return array(session);
            }
        });
        server.put(MEMBER, "ypzdw.members.info.get", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                Store.Account account = call.account;
                JSONObject info = new JSONObject(true);
                info.put("company", account.company);
                info.put("linkname", account.linkname);
                info.put("mobile", account.mobile);
                info.put("areaname", store.areaName(account.areacode));
                info.put("street", account.street == null ? "" : account.street);
                info.put("level", account.level);
                info.put("appstatus", account.appstatus);
                info.put("approvestatus", account.approvestatus);
                return array(info);
            }
        });
        server.put(GOODS, "ypzdw.goods.detail", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject offer = offer(store, call.args.getIntValue("goodsid"));
                JSONObject variety = store.varieties.get(offer.getInteger("specbindid"));
                JSONObject goods = new JSONObject(true);
                goods.put("goodsid", offer.get("goodsid"));
                goods.put("uid", offer.get("uid"));
                goods.put("specbindid", variety.get("specbindid"));
                goods.put("comname", variety.get("comname"));
                goods.put("specification", variety.get("specification"));
                goods.put("utils", variety.get("utils"));
                goods.put("factory", variety.get("factory"));
                goods.put("allownum", variety.get("approval"));
                for (String key : new String[]{"inventory", "retailprice", "price", "piecenumber", "minnum", "incremental"})
                    goods.put(key, offer.get(key));
                JSONObject event = event(store, offer);
                goods.put("saleprice", event == null ? offer.get("price") : event.get("saleprice"));
                JSONArray events = new JSONArray();
                if (event != null) {
                    JSONObject limit = new JSONObject(true);
                    limit.put("limitnum", event.get("limitnum"));
                    limit.put("activityinventory", event.get("activityinventory"));
                    events.add(limit);
                }
                goods.put("events", events);
                goods.put("intro", "<p>" + variety.getString("effect") + "</p>");
                JSONArray images = new JSONArray();
                if (!variety.getString("pic").isEmpty())
                    images.add(new JSONObject().fluentPut("pic", variety.getString("pic")));
                goods.put("imglist", images);
                return array(goods);
            }
        });
        server.put(STORE, "ypzdw.store.info", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject shop = store.shops.get(call.args.getInteger("uid"));
                if (shop == null)
                    throw new MallServer.Fail("店铺不存在");
                return array(shop(store, shop, 3));
            }
        });
        server.put(CART, "ypzdw.cart.add", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject offer = offer(store, call.args.getIntValue("goodsid"));
                int num = call.args.getIntValue("num");
                if (store.shops.get(offer.getInteger("uid")).getIntValue("status") != 1)
                    throw new MallServer.Fail("此店铺暂停营业");
                JSONObject line = null;
                for (JSONObject each : call.account.cart) {
                    if (each.getIntValue("goodsid") == offer.getIntValue("goodsid"))
                        line = each;
                }
                int total = num + (line == null ? 0 : line.getIntValue("buynum"));
                if (num <= 0)
                    throw new MallServer.Fail("此商品最少采购量为" + offer.getIntValue("minnum"));
                checkQuantity(offer, total);
                if (line == null) {
                    line = new JSONObject(true);
                    line.put("goodsid", offer.getIntValue("goodsid"));
                    call.account.cart.add(line);
                }
                line.put("buynum", total);
                return new JSONArray();
            }
        });
        server.put(MEMBER, "ypzdw.members.address.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray list = new JSONArray();
                for (JSONObject address : call.account.addresses) {
                    JSONObject row = new JSONObject(true);
                    row.putAll(address);
                    row.put("areaname", (store.areaName(address.getLongValue("area")) + " " + address.getString("address")).trim());
                    list.add(address.getIntValue("isdefault") == 1 ? 0 : list.size(), row);
                }
                return list;
            }
        });
    }

    /** One seller's goods by goodsid, or a Fail the app shows. */
    static JSONObject offer(Store store, int goodsid) {
        JSONObject offer = store.goods.get(goodsid);
        if (offer == null)
            throw new MallServer.Fail("商品不存在");
        return offer;
    }

    /** Refuses a cart quantity below minnum, not a multiple of incremental, or above inventory. */
    static void checkQuantity(JSONObject offer, int num) {
        if (num < offer.getIntValue("minnum"))
            throw new MallServer.Fail("此商品最少采购量为" + offer.getIntValue("minnum"));
        if (num % offer.getIntValue("incremental") != 0)
            throw new MallServer.Fail("购买数量必须是" + offer.getIntValue("incremental") + "的倍数");
        if (num > offer.getIntValue("inventory"))
            throw new MallServer.Fail("库存不足");
    }

    /** The price event that holds for the goods now: a running flash sale's item, else its special price; null if none. */
    static JSONObject event(Store store, JSONObject offer) {
        long now = store.now();
        for (JSONObject sale : store.flashsales) {
            if (sale.getLongValue("starttime") > now || sale.getLongValue("endtime") <= now)
                continue;
            for (JSONObject item : sale.getJSONArray("items").toJavaList(JSONObject.class)) {
                if (item.getIntValue("goodsid") == offer.getIntValue("goodsid"))
                    return item;
            }
        }
        for (JSONObject promo : offer.getJSONArray("promos").toJavaList(JSONObject.class)) {
            if (promo.getIntValue("promotype") == 1) {
                JSONObject special = new JSONObject(true);
                special.put("saleprice", promo.get("proprice"));
                special.put("limitnum", promo.get("limitnum"));
                special.put("activityinventory", promo.get("activityinventory"));
                return special;
            }
        }
        return null;
    }

    /** A shop as the store endpoints send it (S), with up to gcount of its goods, best sellers first. */
    static JSONObject shop(Store store, JSONObject shop, int gcount) {
        JSONObject row = new JSONObject(true);
        for (String key : new String[]{"uid", "name", "company", "status", "logist", "postage", "level", "postprice", "sendprice", "qq", "phone"})
            row.put(key, shop.get(key));
        JSONArray labels = new JSONArray();
        for (JSONObject event : shop.getJSONArray("events").toJavaList(JSONObject.class))
            labels.add(new JSONObject(true).fluentPut("typename", event.get("typename")));
        row.put("event", labels);
        List<JSONObject> offers = offers(store, shop.getIntValue("uid"));
        Collections.sort(offers, order("sales", 2));
        JSONArray goods = new JSONArray();
        for (JSONObject offer : offers.subList(0, Math.min(gcount, offers.size()))) {
            JSONObject item = new JSONObject(true);
            item.put("gid", offer.get("goodsid"));
            item.put("pic", store.varieties.get(offer.getInteger("specbindid")).get("pic"));
            item.put("comname", store.varieties.get(offer.getInteger("specbindid")).get("comname"));
            item.put("goodsprice", offer.get("price"));
            item.put("promogoods", promoTypes(offer));
            goods.add(item);
        }
        row.put("goods", goods);
        return row;
    }

    /** Page p (from 1) of the list, size rows a page; empty past its end. */
    static <T> List<T> page(List<T> all, int p, int size) {
        int from = Math.min(all.size(), (Math.max(p, 1) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    /** A shop's offers, in store order. */
    static List<JSONObject> offers(Store store, int uid) {
        List<JSONObject> offers = new ArrayList<>();
        for (JSONObject offer : store.goods.values()) {
            if (offer.getIntValue("uid") == uid)
                offers.add(offer);
        }
        return offers;
    }

    /** An offer's promotions as the store endpoints send them: [{type}]. */
    static JSONArray promoTypes(JSONObject offer) {
        JSONArray promos = new JSONArray();
        for (JSONObject promo : offer.getJSONArray("promos").toJavaList(JSONObject.class))
            promos.add(new JSONObject(true).fluentPut("type", promo.get("promotype")));
        return promos;
    }

    /** By a numeric key: direction 1 ascending, 2 descending. */
    static Comparator<JSONObject> order(final String key, final int direction) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(a.getDoubleValue(key), b.getDoubleValue(key));
                return direction == 2 ? -c : c;
            }
        };
    }

    static JSONArray array(Object element) {
        JSONArray array = new JSONArray();
        array.add(element);
        return array;
    }
}
