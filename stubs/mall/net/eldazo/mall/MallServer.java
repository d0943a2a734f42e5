// Stands in for the mall server that API.java calls: HTTP on 127.0.0.1, dispatch on "method", auth check.
package net.eldazo.mall;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MallServer {
    /** Returns the reply's data (embedded as JSON), or throws Fail for a business failure. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public static class Call {
        public final JSONObject args;
        /** The session's account on auth methods, else null. */
        public final Store.Account account;

        Call(JSONObject args, Store.Account account) {
            this.args = args;
            this.account = account;
        }
    }

    /** A call that is not a form POST dispatched on "method": a GET's query, or a raw body (JSON, multipart). */
    public static class Raw {
        public final String method;
        public final Map<String, String> query;
        public final byte[] body;
        public final String contentType;
        /** The session's account on auth routes, else null. */
        public final Store.Account account;
        /** This server's own address, e.g. to answer the URL of what it serves. */
        public final String base;

        Raw(String method, Map<String, String> query, byte[] body, String contentType, Store.Account account, String base) {
            this.method = method;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
            this.account = account;
            this.base = base;
        }
    }

    /** Returns the reply's data (put in the envelope), or a byte[] sent as it is; throws Fail for a business failure. */
    public interface RawHandler {
        Object handle(Raw call) throws Exception;
    }

    /** A success whose msg the app shows (cart.delete, coupon acquire): returned instead of the bare data. */
    public static class Ok {
        final String msg;
        final Object data;

        public Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    private static final String LOGIN_EXPIRED = "{\"result\":-1,\"ErrorCode\":401,\"Errors\":\"登录已失效，请重新登录\"}";

    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> authKeys = new HashSet<>();
    private final Map<String, RawHandler> rawHandlers = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    /** Calls being answered, and when one last came or went (ms). */
    private final AtomicInteger open = new AtomicInteger();
    private volatile long last;

    private MallServer(Store store) {
        this.store = store;
        Handlers.install(this, store);
        CatalogueHandlers.install(this, store);
        ShopHandlers.install(this, store);
        CartHandlers.install(this, store);
        OrderHandlers.install(this, store);
        AccountHandlers.install(this, store);
        ProfileHandlers.install(this, store);
    }

    /** Seed from stubs/mall/seed.json (or system property mall.seed), areas from src/main/assets/area.json. */
    public static MallServer start() throws IOException {
        final MallServer server = new MallServer(Store.load(
                System.getProperty("mall.seed", "stubs/mall/seed.json"), "src/main/assets/area.json"));
        server.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mall");
                t.setDaemon(true);
                return t;
            }
        });
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.setExecutor(server.executor);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.last = System.currentTimeMillis();
                server.open.incrementAndGet();
                try {
                    server.serve(exchange);
                } finally {
                    server.last = System.currentTimeMillis();
                    server.open.decrementAndGet();
                }
            }
        });
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Stops once the calls on their way are answered and none has come for 200 ms (5 s at most), so that the
     * requests a screen sent as its test ended do not fail into the next test.
     */
    public void stop() {
        long end = System.currentTimeMillis() + 5000;
        while ((open.get() > 0 || System.currentTimeMillis() - last < 200) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** The data behind the answers, for test code that checks or sets what the server holds. */
    public Store store() {
        return store;
    }

    public Store.Account account(String uname) {
        return store.account(uname);
    }

    public List<JSONObject> clientLogs() {
        return store.clientLogs();
    }

    /** Serves method at path; auth methods need a valid signed session. */
    public void put(String path, String method, boolean auth, Handler handler) {
        String key = path + " " + method;
        handlers.put(key, handler);
        if (auth)
            authKeys.add(key);
    }

    /** Serves every call to path (any HTTP method, any body); auth routes need a valid signed session. */
    public void putRaw(String path, boolean auth, RawHandler handler) {
        rawHandlers.put(path, handler);
        if (auth)
            authKeys.add(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        byte[] bytes = null;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            RawHandler raw = rawHandlers.get(path);
            if (raw == null && path.lastIndexOf('/') > 0)
                raw = rawHandlers.get(path.substring(0, path.lastIndexOf('/') + 1));
            Map<String, String> form = raw != null ? null : parseForm(new String(body, StandardCharsets.UTF_8));
            String method = raw != null ? null : form.get("method");
            String key = path + " " + method;
            Handler handler = handlers.get(key);
            if (raw != null) {
                String rawQuery = exchange.getRequestURI().getRawQuery();
                synchronized (store) {
                    Store.Account account = null;
                    boolean auth = authKeys.contains(path) || authKeys.contains(path.substring(0, path.lastIndexOf('/') + 1));
                    if (auth)
                        account = checkAuth(exchange.getRequestHeaders().getFirst("auth"));
                    if (auth && account == null) {
                        reply = LOGIN_EXPIRED;
                    } else {
                        Object data = raw.handle(new Raw(exchange.getRequestMethod(), parseForm(rawQuery == null ? "" : rawQuery),
                                body, exchange.getRequestHeaders().getFirst("Content-Type"), account, url()));
                        if (data instanceof byte[])
                            bytes = (byte[]) data;
                        reply = bytes != null ? "" : success(data);
                    }
                }
            } else if (handler == null) {
                reply = envelope(0, "暂不支持该接口: " + (method != null ? method : exchange.getRequestURI().getPath()), null);
            } else {
                String args = form.get("args");
                JSONObject json = args == null || args.isEmpty() ? new JSONObject() : JSON.parseObject(args);
                synchronized (store) {
                    Store.Account account = null;
                    if (authKeys.contains(key))
                        account = checkAuth(exchange.getRequestHeaders().getFirst("auth"));
                    if (authKeys.contains(key) && account == null)
                        reply = LOGIN_EXPIRED;
                    else
                        reply = success(handler.handle(new Call(json, account)));
                }
            }
        } catch (Fail f) {
            reply = envelope(0, f.getMessage(), null);
        } catch (Exception e) {
            status = 500;
            reply = e.toString();
        }
        if (bytes == null) {
            bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** auth = "app=..&v=..&timestamp=..&session=S&key=..&sign=HEX", HEX = HMAC-SHA1(S, text before &sign= without '&'). */
    private Store.Account checkAuth(String auth) throws Exception {
        if (auth == null)
            return null;
        int at = auth.lastIndexOf("&sign=");
        if (at < 0)
            return null;
        String signed = auth.substring(0, at);
        String session = null;
        for (String field : signed.split("&")) {
            if (field.startsWith("session="))
                session = field.substring("session=".length());
        }
        Store.Account account = session == null ? null : store.session(session);
        if (account == null)
            return null;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(session.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] raw = mac.doFinal(signed.replace("&", "").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : raw)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString().equals(auth.substring(at + "&sign=".length())) ? account : null;
    }

    private static String success(Object data) {
        return data instanceof Ok ? envelope(1, ((Ok) data).msg, ((Ok) data).data) : envelope(1, "成功", data);
    }

    private static String envelope(int result, String msg, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", result);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply.toJSONString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
