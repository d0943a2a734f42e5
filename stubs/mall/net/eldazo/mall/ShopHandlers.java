// Stands in for the mall server's methods for shops and favourites: each handler does the work on the in-memory Store.
// Shops (list, search, promotions, recommended and sorted goods, intro, licences), flash-sale activities and their
// items, and the account's favourite goods and shops.
package net.eldazo.mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ShopHandlers {
    static final String SEARCH = "/search/rest";
    static final String PROMOTIONS = "/promotions/rest";
    /** Rows per page of every paged list here. */
    static final int PAGE = 10;

    static void install(MallServer server, final Store store) {
        server.put(Handlers.STORE, "ypzdw.store.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                return shops(store, call.args, new ArrayList<>(store.shops.values()));
            }
        });
        server.put(SEARCH, "ypzdw.search.store", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String k = call.args.getString("k") == null ? "" : call.args.getString("k").trim();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject shop : store.shops.values()) {
                    if (shop.getString("name").contains(k) || shop.getString("company").contains(k))
                        found.add(shop);
                }
                return shops(store, call.args, found);
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.promo", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray promos = new JSONArray();
                for (JSONObject promo : shop(store, call.args.getIntValue("uid")).getJSONArray("promos").toJavaList(JSONObject.class)) {
                    JSONObject row = new JSONObject(true);
                    row.put("promo", promo.get("promo"));
                    row.put("desc", promo.get("desc"));
                    row.put("endtime", promo.get("endtime"));
                    promos.add(row);
                }
                return promos;
            }
        });
        server.put(Handlers.GOODS, "ypzdw.goods.getrecomgoods", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                // A shop recommends its offers of the recommended varieties, best sellers first.
                List<JSONObject> offers = new ArrayList<>();
                for (JSONObject offer : Handlers.offers(store, shop(store, call.args.getIntValue("uid")).getIntValue("uid"))) {
                    if (store.varieties.get(offer.getInteger("specbindid")).getBooleanValue("recommend"))
                        offers.add(offer);
                }
                Collections.sort(offers, Handlers.order("sales", 2));
                JSONArray list = new JSONArray();
                for (JSONObject offer : offers) {
                    JSONObject variety = store.varieties.get(offer.getInteger("specbindid"));
                    JSONObject row = new JSONObject(true);
                    row.put("goodsid", offer.get("goodsid"));
                    for (String key : new String[]{"pic", "comname", "specification", "utils", "factory"})
                        row.put(key, variety.get(key));
                    row.put("price", offer.get("price"));
                    list.add(row);
                }
                return list;
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.goods.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                List<JSONObject> offers = Handlers.offers(store, shop(store, call.args.getIntValue("uid")).getIntValue("uid"));
                // One of os (sales), op (price), oa (time on sale) is 1 (ascending) or 2 (descending).
                int os = call.args.getIntValue("os"), op = call.args.getIntValue("op"), oa = call.args.getIntValue("oa");
                if (os != 0)
                    Collections.sort(offers, Handlers.order("sales", os));
                else if (op != 0)
                    Collections.sort(offers, Handlers.order("price", op));
                else if (oa != 0)
                    Collections.sort(offers, Handlers.order("time", oa));
                int size = call.args.getIntValue("size") > 0 ? call.args.getIntValue("size") : PAGE;
                JSONArray list = new JSONArray();
                for (JSONObject offer : Handlers.page(offers, call.args.getIntValue("p"), size)) {
                    JSONObject variety = store.varieties.get(offer.getInteger("specbindid"));
                    JSONObject row = new JSONObject(true);
                    row.put("gid", offer.get("goodsid"));
                    row.put("pic", variety.get("pic"));
                    row.put("pname", variety.get("comname"));
                    for (String key : new String[]{"specification", "utils", "factory"})
                        row.put(key, variety.get(key));
                    row.put("price", offer.get("price"));
                    row.put("promos", Handlers.promoTypes(offer));
                    list.add(row);
                }
                return Handlers.array(new JSONObject(true).fluentPut("list", list));
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.shopcollect.add", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                int uid = shop(store, call.args.getIntValue("uid")).getIntValue("uid");
                if (call.account.shopcollects.contains(uid))
                    throw new MallServer.Fail("您已收藏过该店铺");
                call.account.shopcollects.add(uid);
                call.account.shopcollectids.put(uid, store.nextId());
                return new JSONArray();
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.intro", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject shop = shop(store, call.args.getIntValue("sid"));
                JSONObject intro = new JSONObject(true);
                intro.put("icon", shop.get("icon"));
                intro.put("shopname", shop.get("name"));
                intro.put("companyname", shop.get("company"));
                for (String key : new String[]{"bestpersent", "goodsquality", "servicequality", "logisticsdelivery", "linkman", "phone", "address", "intro"})
                    intro.put(key, shop.get(key));
                return Handlers.array(intro);
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.aptitude", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray list = new JSONArray();
                for (Object pic : shop(store, call.args.getIntValue("sid")).getJSONArray("aptitudes"))
                    list.add(new JSONObject(true).fluentPut("pic", pic));
                return list;
            }
        });
        server.put(PROMOTIONS, "ypzdw.promotions.activitys", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                // The store holds the day's activities: earliest first.
                List<JSONObject> sales = new ArrayList<>(store.flashsales);
                Collections.sort(sales, Handlers.order("starttime", 1));
                JSONArray list = new JSONArray();
                for (JSONObject sale : sales) {
                    JSONObject row = new JSONObject(true);
                    for (String key : new String[]{"activityid", "starttime", "endtime", "title"})
                        row.put(key, sale.get(key));
                    list.add(row);
                }
                return list;
            }
        });
        server.put(PROMOTIONS, "ypzdw.promotions.miaosha.item", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject sale = null;
                for (JSONObject each : store.flashsales) {
                    if (each.getIntValue("activityid") == call.args.getIntValue("aid"))
                        sale = each;
                }
                if (sale == null)
                    throw new MallServer.Fail("秒杀活动不存在");
                JSONArray list = new JSONArray();
                for (JSONObject item : Handlers.page(sale.getJSONArray("items").toJavaList(JSONObject.class), call.args.getIntValue("p"), PAGE)) {
                    JSONObject offer = Handlers.offer(store, item.getIntValue("goodsid"));
                    JSONObject variety = store.varieties.get(offer.getInteger("specbindid"));
                    JSONObject row = new JSONObject(true);
                    for (String key : new String[]{"pic", "comname", "factory", "specification", "utils"})
                        row.put(key, variety.get(key));
                    for (String key : new String[]{"limitnum", "saleprice", "activityinventory"})
                        row.put(key, item.get(key));
                    for (String key : new String[]{"price", "inventory", "minnum", "uid", "goodsid"})
                        row.put(key, offer.get(key));
                    list.add(row);
                }
                return Handlers.array(new JSONObject(true).fluentPut("list", list));
            }
        });
        server.put(Handlers.GOODS, "ypzdw.goods.favorites.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                List<Integer> ids = new ArrayList<>(call.account.favorites);
                Collections.reverse(ids);
                JSONArray list = new JSONArray();
                for (int goodsid : Handlers.page(ids, call.args.getIntValue("p"), PAGE)) {
                    JSONObject offer = Handlers.offer(store, goodsid);
                    JSONObject variety = store.varieties.get(offer.getInteger("specbindid"));
                    JSONObject row = new JSONObject(true);
                    row.put("goodsid", goodsid);
                    row.put("salerid", offer.get("uid"));
                    row.put("pic", variety.get("pic"));
                    row.put("comname", variety.get("comname"));
                    row.put("price", offer.get("price"));
                    row.put("minnum", offer.get("minnum"));
                    list.add(row);
                }
                JSONObject result = new JSONObject(true);
                result.put("total", ids.size());
                result.put("list", list);
                return Handlers.array(result);
            }
        });
        server.put(Handlers.GOODS, "ypzdw.goods.favorites.delete", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                for (int goodsid : ids(call.args.getString("goodsid")))
                    call.account.favorites.remove(Integer.valueOf(goodsid));
                return new JSONArray();
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.shopcollect.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                List<Integer> uids = new ArrayList<>(call.account.shopcollects);
                Collections.reverse(uids);
                JSONArray list = new JSONArray();
                for (int uid : Handlers.page(uids, call.args.getIntValue("p"), PAGE)) {
                    JSONObject shop = store.shops.get(uid);
                    // Seeded collections, or ones a test added, get their record id when first listed.
                    if (!call.account.shopcollectids.containsKey(uid))
                        call.account.shopcollectids.put(uid, store.nextId());
                    JSONObject row = new JSONObject(true);
                    row.put("collectid", call.account.shopcollectids.get(uid));
                    row.put("uid", uid);
                    row.put("shopname", shop.get("name"));
                    row.put("wname", shop.get("company"));
                    row.put("level", shop.get("level"));
                    row.put("islogistics", shop.get("logist"));
                    list.add(row);
                }
                return list;
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.shopcollect.delete", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                for (int collectid : ids(call.args.getString("id"))) {
                    for (Integer uid : new ArrayList<>(call.account.shopcollects)) {
                        Long id = call.account.shopcollectids.get(uid);
                        if (id != null && id == collectid) {
                            call.account.shopcollects.remove(uid);
                            call.account.shopcollectids.remove(uid);
                        }
                    }
                }
                return new JSONArray();
            }
        });
    }

    /** A page of store.list / search.store: [{"list":[S]}] with gcount goods per shop. */
    private static JSONArray shops(Store store, JSONObject args, List<JSONObject> shops) {
        JSONArray list = new JSONArray();
        for (JSONObject shop : Handlers.page(shops, args.getIntValue("p"), PAGE))
            list.add(Handlers.shop(store, shop, args.getIntValue("gcount")));
        return Handlers.array(new JSONObject(true).fluentPut("list", list));
    }

    private static JSONObject shop(Store store, int uid) {
        JSONObject shop = store.shops.get(uid);
        if (shop == null)
            throw new MallServer.Fail("店铺不存在");
        return shop;
    }

    /** "3|4" as ids. */
    private static List<Integer> ids(String joined) {
        List<Integer> ids = new ArrayList<>();
        for (String id : Arrays.asList((joined == null ? "" : joined).split("\\|"))) {
            if (!id.trim().isEmpty())
                ids.add(Integer.parseInt(id.trim()));
        }
        return ids;
    }
}
