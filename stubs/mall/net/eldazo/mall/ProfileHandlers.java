// Stands in for the mall server's methods for the profile tab (counts, account, addresses):
// each handler does the work on the in-memory Store.
package net.eldazo.mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ProfileHandlers {
    /** The my tab's badge statuses and the orderstatus each counts (its button opens that order list). */
    private static final int[][] BADGES = {{1, 1}, {2, 5}, {4, 4}, {5, 2}};

    static void install(MallServer server, final Store store) {
        server.put(Handlers.MEMBER, "ypzdw.members.info.edit", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                Store.Account account = call.account;
                JSONObject column = call.args.getJSONObject("column");
                switch (call.args.getIntValue("action")) {
                    case 1:
                        account.linkname = column.getString("link");
                        break;
                    case 2:
                        account.mobile = column.getString("phone");
                        break;
                    case 3:
                        account.street = column.getString("street");
                        break;
                    default:
                        if (!account.upwd.equals(column.getString("oldpwd")))
                            throw new MallServer.Fail("原密码错误");
                        account.upwd = column.getString("newpwd");
                        break;
                }
                return new JSONArray();
            }
        });
        server.put("/order/rest", "ypzdw.order.status.count", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONArray list = new JSONArray();
                for (int[] badge : BADGES) {
                    int count = 0;
                    for (JSONObject order : store.orders) {
                        if (call.account.uname.equals(order.getString("uname")) && order.getIntValue("orderstatus") == badge[1])
                            count++;
                    }
                    list.add(new JSONObject(true).fluentPut("status", badge[0]).fluentPut("count", count));
                }
                return list;
            }
        });
        server.put(Handlers.MEMBER, "ypzdw.members.account.basic", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                int coupons = 0;
                long now = store.now();
                for (JSONObject taken : call.account.coupons) {
                    JSONObject coupon = store.coupons.get(taken.getInteger("id"));
                    if (taken.getIntValue("used") == 0 && coupon != null && coupon.getLongValue("valid_start_date") <= now
                            && now <= coupon.getLongValue("valid_end_date"))
                        coupons++;
                }
                JSONObject wallet = new JSONObject(true);
                wallet.put("balance", call.account.balance);
                wallet.put("coupon", coupons);
                wallet.put("Score", call.account.score);
                return Handlers.array(wallet);
            }
        });
        server.put(Handlers.GOODS, "ypzdw.goods.favorites.count", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                return Handlers.array(new JSONObject().fluentPut("total", call.account.favorites.size()));
            }
        });
        server.put(Handlers.STORE, "ypzdw.store.shopcollect.count", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                return Handlers.array(new JSONObject().fluentPut("total", call.account.shopcollects.size()));
            }
        });
        server.put(Handlers.MEMBER, "ypzdw.members.address.default", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject address = address(call);
                for (JSONObject each : call.account.addresses)
                    each.put("isdefault", 0);
                address.put("isdefault", 1);
                return new JSONArray();
            }
        });
        server.put(Handlers.MEMBER, "ypzdw.members.address.delete", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                call.account.addresses.remove(address(call));
                return new JSONArray();
            }
        });
        server.put(Handlers.MEMBER, "ypzdw.members.address.add", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject address = new JSONObject(true);
                address.put("id", store.nextId());
                call.account.addresses.add(fill(call, address));
                return new JSONArray();
            }
        });
        server.put(Handlers.MEMBER, "ypzdw.members.address.edit", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                fill(call, address(call));
                return new JSONArray();
            }
        });
    }

    /** The account's address of args.id, or a Fail the app shows. */
    private static JSONObject address(MallServer.Call call) {
        for (JSONObject address : call.account.addresses) {
            if (address.getLongValue("id") == call.args.getLongValue("id"))
                return address;
        }
        throw new MallServer.Fail("地址不存在");
    }

    /** Writes the sent fields into the address; a new default takes the mark from the others. */
    private static JSONObject fill(MallServer.Call call, JSONObject address) {
        if (call.args.getIntValue("isdefault") == 1) {
            for (JSONObject each : call.account.addresses)
                each.put("isdefault", 0);
        }
        for (String key : new String[]{"uname", "phone", "area", "address", "isdefault"})
            address.put(key, call.args.get(key));
        return address;
    }
}
