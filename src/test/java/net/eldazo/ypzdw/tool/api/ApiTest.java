package net.eldazo.ypzdw.tool.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** API as Medicinal joins it, against the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private MallServer mall;
    private API api;
    private Reply reply;

    static class Reply implements API.ResponseListener {
        Integer result;
        String msg;
        String data;
        String error;

        @Override
        public void onResponse(int result, String msg, String data) {
            this.result = result;
            this.msg = msg;
            this.data = data;
        }

        @Override
        public void onErrorResponse(String errorStatus) {
            error = errorStatus;
        }
    }

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        api = ((Medicinal) RuntimeEnvironment.getApplication()).api;
        reply = new Reply();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private void await() throws Exception {
        assertTrue("no answer", Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.result != null || reply.error != null;
            }
        }, 10000));
    }

    @Test
    public void logInGivesASessionThatSignsLaterCalls() throws Exception {
        api.login("buyer01", "123456", reply);
        await();
        assertEquals(1, (int) reply.result);
        String session = JSON.parseArray(reply.data).getJSONObject(0).getString("session");
        PreferenceUtil.commitString(Constant.SESSION, session);

        reply = new Reply();
        api.profileDetail(reply);
        await();
        assertEquals(1, (int) reply.result);
        assertEquals(1, JSON.parseArray(reply.data).getJSONObject(0).getIntValue("approvestatus"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        api.login("buyer01", "wrong1", reply);
        await();
        assertEquals(0, (int) reply.result);
        assertEquals("用户名或密码错误", reply.msg);
    }

    @Test
    public void aGoneSessionGivesMinusOneThenTheLogoutBroadcast() throws Exception {
        final boolean[] loggedOut = new boolean[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0] = true;
            }
        }, new IntentFilter(Constant.LOGOUT_BOARD), Context.RECEIVER_EXPORTED);
        PreferenceUtil.commitString(Constant.SESSION, "no-such-session");
        api.profileDetail(reply);
        await();
        assertEquals(-1, (int) reply.result);
        assertEquals("登录已失效，请重新登录", reply.msg);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedOut[0];
            }
        }, 2000);
        assertTrue(loggedOut[0]);
    }

    @Test
    public void aReplyThatIsNotJsonGivesMinus200() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        page.start();
        API.url = "http://127.0.0.1:" + page.getAddress().getPort();
        api.checkVersion(reply);
        await();
        page.stop(0);
        assertEquals(-200, (int) reply.result);
        assertNull(reply.data);
    }

    @Test
    public void anUnreachableServerGivesTheErrorText() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        API.url = "http://127.0.0.1:" + port;
        api.login("buyer01", "123456", reply);
        await();
        assertNull(reply.result);
        assertNotNull(reply.error);
        assertEquals("网络连接失败，请检查网络", reply.error);
    }
}
