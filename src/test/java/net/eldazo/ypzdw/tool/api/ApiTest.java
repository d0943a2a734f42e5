/*
 * Checks how API reports a reply that is not JSON. A local HttpServer answers every path with an
 * HTML page, API.url is pointed at it, and checkVersion's answer is awaited. The api instance is
 * taken from the Robolectric application, so it is the one Medicinal built for this test.
 */
package net.eldazo.ypzdw.tool.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.Medicinal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** API as Medicinal joins it. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private API api;
    private Reply reply;

    /**
     * Holds whichever callback arrives: result stays null until onResponse runs and error until
     * onErrorResponse runs, which is what await checks.
     */
    static class Reply implements API.ResponseListener {
        Integer result;
        String data;
        String error;

        @Override
        public void onResponse(int result, String msg, String data) {
            this.result = result;
            this.data = data;
        }

        @Override
        public void onErrorResponse(String errorStatus) {
            error = errorStatus;
        }
    }

    @Before
    public void setUp() {
        api = ((Medicinal) RuntimeEnvironment.getApplication()).api;
        reply = new Reply();
    }

    /**
     * Fails the test if neither callback has fired within 10 s. idleUntil drains the main looper
     * between checks, so callbacks posted there can run.
     */
    private void await() throws Exception {
        assertTrue("no answer", Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.result != null || reply.error != null;
            }
        }, 10000));
    }

    @Test
    public void aReplyThatIsNotJsonGivesMinus200() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // API.url.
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
        // A 200 status with an HTML body comes back through onResponse with result -200 and no
        // data, not through onErrorResponse.
        assertEquals(-200, (int) reply.result);
        assertNull(reply.data);
    }
}
