// Stands in for the mall server's data, in memory, seeded from seed.json: accounts and sessions, areas, version,
// client logs, and the catalogue that every area shares (categories, attributes, varieties, shops, goods, flash
// sales, coupons) with each account's cart, favourites, addresses, coupons and orders.
package net.eldazo.mall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static class Account {
        public String uname;
        public String upwd;
        public String company;
        public String linkname;
        public String mobile;
        public long areacode;
        public String street;
        public int level;
        public int appstatus;
        public int approvestatus;
        public int utype;
        public String extendcode;
        public double balance;
        public double redpacket;
        public int score;
        /** {id, uname, phone, area, address, isdefault} */
        public List<JSONObject> addresses = new ArrayList<>();
        /** Collected goodsids, oldest first. */
        public List<Integer> favorites = new ArrayList<>();
        /** Collected shop uids, oldest first. */
        public List<Integer> shopcollects = new ArrayList<>();
        /** The collect record id (collectid) of each collected shop uid; given on collecting, or when first listed. */
        public Map<Integer, Long> shopcollectids = new HashMap<>();
        /** Cart lines {goodsid, buynum}, oldest first. */
        public List<JSONObject> cart = new ArrayList<>();
        /** Taken coupons {id (of Store.coupons), used (0/1)}. */
        public List<JSONObject> coupons = new ArrayList<>();
        /** Qualification records {aid, typeid, pic, status, starttime, endtime, note}. */
        public List<JSONObject> aptitudes = new ArrayList<>();
    }

    /** Each area is {"c":code,"n":name,"p":parent code, 0 for a province}, as in the app's area.json. */
    private final Map<Long, JSONObject> areas = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<JSONObject> clientLogs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** The version that appversion answers: test code (or the property mall.vernumber) can make it newer. */
    public JSONObject version;
    /** Verification codes by "phone/busitype" (1 forget password, 2 forget username, 3 register, 4 phone change). */
    public final Map<String, String> codes = new HashMap<>();
    /** The stand-in's clock at start, in Unix seconds: seeded times are offsets from it. */
    public final long started = System.currentTimeMillis() / 1000;
    private long lastId = 100000;

    /** Parents {catecode, catename, sort, children:[{catecode, catename, sort}]}. */
    public final List<JSONObject> categories = new ArrayList<>();
    /** {catecode, id, name, value:[{attrid, attrname}]}: a variety carries "id|attrid" pairs in its attrs. */
    public final List<JSONObject> attrs = new ArrayList<>();
    /** By specbindid: {specbindid, catecode, comname, specification, utils, factory, approval, effect, attrs, recommend, pic}. */
    public final Map<Integer, JSONObject> varieties = new LinkedHashMap<>();
    /** By uid: {uid, name, company, status, isdeal, logist, postage, level, postprice, sendprice, freepostamount, ..., promos, events, aptitudes}. */
    public final Map<Integer, JSONObject> shops = new LinkedHashMap<>();
    /** By goodsid: one seller's offer of a variety {goodsid, specbindid, uid, price, saleprice, minnum, incremental, inventory, sales, time, promos, ...}. */
    public final Map<Integer, JSONObject> goods = new LinkedHashMap<>();
    /** {activityid, title, starttime, endtime (Unix seconds), items:[{goodsid, saleprice, limitnum, activityinventory}]}. */
    public final List<JSONObject> flashsales = new ArrayList<>();
    /** By id: {id, code, vendor_id (0 platform), type, amount, minimal_order_amount, valid_start_date, valid_end_date}. */
    public final Map<Integer, JSONObject> coupons = new LinkedHashMap<>();
    /**
     * Every account's orders, oldest first: {ordercode, uname, salerid, orderstatus, orderdate, closedate (Unix
     * seconds, 0 when open), closereason, note, address {uname, phone, areaname, address}, goods [{goodsid, num,
     * price, payprice, outnum}], goodsprice, agioprice, couponprice, orderrealpost, paidinprice, redpacketprice,
     * isreceipt, commentstatus}. orderstatus: -1 closed, 0 awaiting review, 1 awaiting payment, 2 awaiting
     * dispatch, 3 dispatched, 4 awaiting red-ink reversal, 5 awaiting receipt, 6 completed.
     */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Payment bills by billcode: {billcode, uname, orders "c1,c2", redpacket, balance, online (amounts), status 0 unpaid, 1 paid, 2 failed}. */
    public final Map<String, JSONObject> bills = new LinkedHashMap<>();
    /** The qualification types that every buyer is asked for: {typeid, name, example, template} (paths on this server or ""). */
    public final List<JSONObject> qualifytypes = new ArrayList<>();
    /** Where buyers post their paper qualifications: {address, post, linkman, phone}. */
    public JSONObject qualifypost;

    static Store load(String seedPath, String areaPath) throws IOException {
        Store store = new Store();
        for (JSONObject area : JSON.parseArray(read(areaPath), JSONObject.class))
            store.areas.put(area.getLong("c"), area);
        JSONObject seed = JSON.parseObject(read(seedPath));
        for (Account account : seed.getJSONArray("accounts").toJavaList(Account.class))
            store.accounts.put(account.uname, account);
        store.version = seed.getJSONObject("version");
        if (System.getProperty("mall.vernumber") != null)
            store.version.put("vernumber", Integer.getInteger("mall.vernumber"));
        store.categories.addAll(list(seed, "categories"));
        store.attrs.addAll(list(seed, "attrs"));
        for (JSONObject shop : list(seed, "shops"))
            store.shops.put(shop.getInteger("uid"), shop);
        for (JSONObject variety : list(seed, "varieties")) {
            store.varieties.put(variety.getInteger("specbindid"), variety);
            for (JSONObject offer : list(variety, "goods")) {
                offer.put("specbindid", variety.getInteger("specbindid"));
                offer.put("time", store.started - offer.getLongValue("days") * 86400);
                store.goods.put(offer.getInteger("goodsid"), offer);
            }
            variety.remove("goods");
        }
        for (JSONObject sale : list(seed, "flashsales")) {
            sale.put("starttime", store.started + sale.getLongValue("start"));
            sale.put("endtime", store.started + sale.getLongValue("end"));
            store.flashsales.add(sale);
        }
        for (JSONObject coupon : list(seed, "coupons")) {
            coupon.put("valid_start_date", store.started + coupon.getLongValue("start_days") * 86400);
            coupon.put("valid_end_date", store.started + coupon.getLongValue("end_days") * 86400);
            store.coupons.put(coupon.getInteger("id"), coupon);
        }
        store.orders.addAll(list(seed, "orders"));
        store.qualifytypes.addAll(list(seed, "qualifytypes"));
        store.qualifypost = seed.getJSONObject("qualifypost");
        return store;
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        JSONArray array = parent.getJSONArray(key);
        return array == null ? new ArrayList<JSONObject>() : array.toJavaList(JSONObject.class);
    }

    /** A new id, unique across the store (addresses, orders, collections, records). */
    synchronized long nextId() {
        return ++lastId;
    }

    /** The stand-in's clock now, in Unix seconds. */
    long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String read(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return new String(MallServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    public synchronized Account account(String uname) {
        return accounts.get(uname);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized void add(Account account) {
        accounts.put(account.uname, account);
    }

    /** A new random session for the account. */
    public synchronized String login(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b & 0xff));
        sessions.put(token.toString(), account);
        return token.toString();
    }

    synchronized Account session(String token) {
        return sessions.get(token);
    }

    synchronized List<JSONObject> provinces() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject area : areas.values()) {
            if (area.getLongValue("p") == 0)
                list.add(area);
        }
        return list;
    }

    /** The area of that name whose parent is the given code (0 for a province), or null. */
    synchronized JSONObject area(long parent, String name) {
        for (JSONObject area : areas.values()) {
            if (area.getLongValue("p") == parent && area.getString("n").equals(name))
                return area;
        }
        return null;
    }

    /** "province city district" for a code, as the app's area pickers show it; "" when unknown. */
    synchronized String areaName(long code) {
        String name = "";
        JSONObject area = areas.get(code);
        while (area != null) {
            name = name.isEmpty() ? area.getString("n") : area.getString("n") + " " + name;
            area = area.getLongValue("p") == 0 ? null : areas.get(area.getLong("p"));
        }
        return name;
    }

    synchronized void addClientLog(JSONObject log) {
        clientLogs.add(log);
    }

    public synchronized List<JSONObject> clientLogs() {
        return new ArrayList<>(clientLogs);
    }
}
