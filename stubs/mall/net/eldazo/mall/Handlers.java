// Stands in for the mall server's methods: each handler does the work on the in-memory Store.
package net.eldazo.mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Handlers {
    static final String PASSPORT = "/passport/rest";
    static final String COMMON = "/common/rest";
    static final String MEMBER = "/member/rest";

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
    }

    static JSONArray array(Object element) {
        JSONArray array = new JSONArray();
        array.add(element);
        return array;
    }
}
