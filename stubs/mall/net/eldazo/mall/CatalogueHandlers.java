// Stands in for the mall server's methods for the catalogue: each handler does the work on the in-memory Store.
// The home tab's flash sales and recommendations, the category tree and its attributes, a category's or a
// keyword's varieties page by page, a variety's detail and its sellers, and collecting a seller's goods.
package net.eldazo.mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CatalogueHandlers {
    static final String PRODUCT = "/product/rest";
    static final String SEARCH = "/search/rest";
    static final String PROMOTIONS = "/promotions/rest";
    /** Varieties per page of product.list and search.products. */
    static final int PAGE = 10;

    static void install(MallServer server, final Store store) {
        today(store);
        server.put(PROMOTIONS, "ypzdw.promotions.miaosha", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                // action 1: the sale running now; 2: the next one that starts later today.
                int action = call.args.getIntValue("action");
                long now = store.now();
                JSONObject found = null;
                for (JSONObject sale : store.flashsales) {
                    long start = sale.getLongValue("starttime");
                    if (action == 1 ? start <= now && now < sale.getLongValue("endtime")
                            : start > now && start < endOfDay(now)
                            && (found == null || start < found.getLongValue("starttime")))
                        found = sale;
                }
                if (found == null)
                    return new JSONArray();
                List<JSONObject> items = found.getJSONArray("items").toJavaList(JSONObject.class);
                JSONArray list = new JSONArray();
                for (JSONObject item : Handlers.page(items, call.args.getIntValue("p"), PAGE)) {
                    JSONObject offer = Handlers.offer(store, item.getIntValue("goodsid"));
                    JSONObject variety = store.varieties.get(offer.getInteger("specbindid"));
                    JSONObject row = new JSONObject(true);
                    row.put("goodsid", offer.get("goodsid"));
                    row.put("uid", offer.get("uid"));
                    row.put("pic", variety.get("pic"));
                    row.put("comname", variety.get("comname"));
                    row.put("saleprice", item.get("saleprice"));
                    row.put("price", offer.get("price"));
                    row.put(action == 1 ? "endtime" : "starttime", found.get(action == 1 ? "endtime" : "starttime"));
                    list.add(row);
                }
                return Handlers.array(new JSONObject().fluentPut("list", list));
            }
        });
        server.put(PRODUCT, "ypzdw.product.recommend.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray list = new JSONArray();
                for (JSONObject variety : store.varieties.values()) {
                    if (!variety.getBooleanValue("recommend"))
                        continue;
                    double[] range = range(store, variety);
                    JSONObject row = new JSONObject(true);
                    row.put("specbindid", variety.get("specbindid"));
                    row.put("pic", variety.get("pic"));
                    row.put("productname", variety.get("comname"));
                    row.put("specification", variety.get("specification"));
                    row.put("utils", variety.get("utils"));
                    row.put("lowprice", range[0]);
                    row.put("hightprice", range[1]);
                    list.add(row);
                }
                // The home grid takes two a row and at most ten.
                return new JSONArray(list.subList(0, Math.min(10, list.size())));
            }
        });
        server.put(PRODUCT, "ypzdw.product.category.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                return new JSONArray(new ArrayList<Object>(store.categories));
            }
        });
        server.put(PRODUCT, "ypzdw.product.attr.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray list = new JSONArray();
                for (JSONObject attr : store.attrs) {
                    if (attr.getIntValue("catecode") == call.args.getIntValue("catecode")) {
                        JSONObject row = new JSONObject(true);
                        row.put("id", attr.get("id"));
                        row.put("name", attr.get("name"));
                        row.put("value", attr.get("value"));
                        list.add(row);
                    }
                }
                return list;
            }
        });
        server.put(PRODUCT, "ypzdw.product.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String attrs = call.args.getString("attrs");
                List<String> wanted = attrs == null || attrs.isEmpty()
                        ? Collections.<String>emptyList() : Arrays.asList(attrs.split(","));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject variety : store.varieties.values()) {
                    if (variety.getIntValue("catecode") == call.args.getIntValue("catecode")
                            && variety.getJSONArray("attrs").containsAll(wanted))
                        found.add(variety);
                }
                return products(store, found, call.args.getIntValue("p"));
            }
        });
        server.put(SEARCH, "ypzdw.search.products", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String keyword = call.args.getString("keyword");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject variety : store.varieties.values()) {
                    if (keyword != null && variety.getString("comname").contains(keyword))
                        found.add(variety);
                }
                return products(store, found, call.args.getIntValue("p"));
            }
        });
        server.put(PRODUCT, "ypzdw.product.detail", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject variety = variety(store, call.args.getIntValue("specbindid"));
                double[] range = range(store, variety);
                JSONObject row = new JSONObject(true);
                row.put("specbindid", variety.get("specbindid"));
                row.put("name", variety.get("comname"));
                for (String key : new String[]{"specification", "utils", "factory", "effect"})
                    row.put(key, variety.get(key));
                row.put("allownum", variety.get("approval"));
                row.put("minprice", range[0]);
                row.put("maxprice", range[1]);
                JSONArray images = new JSONArray();
                if (!variety.getString("pic").isEmpty())
                    images.add(new JSONObject(true).fluentPut("pic", variety.get("pic")).fluentPut("sort", 1).fluentPut("isdefault", 1));
                row.put("imglist", images);
                return Handlers.array(row);
            }
        });
        server.put(PRODUCT, "ypzdw.product.salers.list", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                List<JSONObject> offers = offers(store, variety(store, call.args.getIntValue("specbindid")));
                JSONArray salers = new JSONArray();
                for (JSONObject offer : offers) {
                    JSONObject shop = store.shops.get(offer.getInteger("uid"));
                    JSONObject row = new JSONObject(true);
                    row.put("uid", shop.get("uid"));
                    row.put("goodsid", offer.get("goodsid"));
                    row.put("name", shop.get("name"));
                    row.put("wname", shop.get("company"));
                    row.put("price", offer.get("price"));
                    row.put("minnum", offer.get("minnum"));
                    row.put("logist", shop.get("logist"));
                    row.put("level", shop.get("level"));
                    salers.add(row);
                }
                JSONObject answer = new JSONObject(true);
                answer.put("salercount", salers.size());
                answer.put("salerlist", salers);
                return Handlers.array(answer);
            }
        });
        server.put(Handlers.GOODS, "ypzdw.goods.favorites.add", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                int goodsid = Handlers.offer(store, call.args.getIntValue("goodsid")).getIntValue("goodsid");
                if (call.account.favorites.contains(goodsid))
                    throw new MallServer.Fail("您已收藏过该商品");
                call.account.favorites.add(goodsid);
                return new JSONArray();
            }
        });
    }

    /**
     * Keeps the seeded flash sales inside the day the stand-in starts on, whatever its time of day, so that one
     * runs now and one starts later today: offsets after the start are scaled down to fit before midnight, and
     * none begins before the day does. Seeded in order, the sales keep their order and their gaps' proportions.
     */
    static void today(Store store) {
        long now = store.started;
        long left = endOfDay(now) - 1 - now;
        long latest = 0;
        for (JSONObject sale : store.flashsales)
            latest = Math.max(latest, sale.getLongValue("endtime") - now);
        for (JSONObject sale : store.flashsales) {
            for (String key : new String[]{"starttime", "endtime"}) {
                long offset = sale.getLongValue(key) - now;
                if (offset > 0 && latest > left)
                    offset = offset * left / latest;
                sale.put(key, Math.max(now + offset, endOfDay(now) - 86400));
            }
        }
    }

    /** The next local midnight after the given time (Unix seconds). */
    static long endOfDay(long seconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(seconds * 1000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day.getTimeInMillis() / 1000;
    }

    static JSONObject variety(Store store, int specbindid) {
        JSONObject variety = store.varieties.get(specbindid);
        if (variety == null)
            throw new MallServer.Fail("品种不存在");
        return variety;
    }

    /** The goods of a variety, cheapest first. */
    static List<JSONObject> offers(Store store, JSONObject variety) {
        List<JSONObject> offers = new ArrayList<>();
        for (JSONObject offer : store.goods.values()) {
            if (offer.getIntValue("specbindid") == variety.getIntValue("specbindid"))
                offers.add(offer);
        }
        Collections.sort(offers, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.getDoubleValue("price"), b.getDoubleValue("price"));
            }
        });
        return offers;
    }

    /** {lowest, highest} price of a variety's goods; {0, 0} when none sells it. */
    static double[] range(Store store, JSONObject variety) {
        List<JSONObject> offers = offers(store, variety);
        if (offers.isEmpty())
            return new double[]{0, 0};
        return new double[]{offers.get(0).getDoubleValue("price"), offers.get(offers.size() - 1).getDoubleValue("price")};
    }

    /** Page p of the varieties as product.list rows: [{"list":[P]}], P with its goods' price range. */
    static JSONArray products(Store store, List<JSONObject> varieties, int p) {
        JSONArray list = new JSONArray();
        for (JSONObject variety : Handlers.page(varieties, p, PAGE)) {
            double[] range = range(store, variety);
            JSONObject row = new JSONObject(true);
            row.put("specbindid", variety.get("specbindid"));
            for (String key : new String[]{"pic", "comname", "specification", "factory"})
                row.put(key, variety.get(key));
            row.put("minprice", range[0]);
            row.put("maxprice", range[1]);
            list.add(row);
        }
        return Handlers.array(new JSONObject().fluentPut("list", list));
    }
}
