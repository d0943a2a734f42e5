// Stands in for the mall server's data: accounts, sessions, areas, version and client logs, in memory.
package net.eldazo.mall;

import com.alibaba.fastjson.JSON;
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
    }

    /** Each area is {"c":code,"n":name,"p":parent code, 0 for a province}, as in the app's area.json. */
    private final Map<Long, JSONObject> areas = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<JSONObject> clientLogs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    JSONObject version;

    static Store load(String seedPath, String areaPath) throws IOException {
        Store store = new Store();
        for (JSONObject area : JSON.parseArray(read(areaPath), JSONObject.class))
            store.areas.put(area.getLong("c"), area);
        JSONObject seed = JSON.parseObject(read(seedPath));
        for (Account account : seed.getJSONArray("accounts").toJavaList(Account.class))
            store.accounts.put(account.uname, account);
        store.version = seed.getJSONObject("version");
        return store;
    }

    private static String read(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return new String(MallServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    public synchronized Account account(String uname) {
        return accounts.get(uname);
    }

    /** A new random session for the account. */
    synchronized String login(Account account) {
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
