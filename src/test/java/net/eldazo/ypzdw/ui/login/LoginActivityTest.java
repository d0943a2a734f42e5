/*
 * Robolectric tests of LoginActivity against a server that is started for each test but has no one
 * logged in, so the log-in itself is what is tested. logIn fills the user name and password fields
 * and taps the log-in button. The tests then check the screen that follows, the stored preferences
 * and the server's account.
 */
package net.eldazo.ypzdw.ui.login;

import android.app.Activity;
import android.widget.EditText;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private MallServer mall;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        // Built fresh for each test once the server is up.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private void logIn(String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_psd)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void loggingInReachesMain() throws Exception {
        logIn("buyer01", "123456");
        Activity main = Host.next(login, 10000);
        assertNotNull(main);
        assertEquals(MainActivity.class, main.getClass());
        // The home tab's requests finish here, not in the next test after the mall has stopped.
        assertTrue(Host.shows(main, "小柴胡颗粒"));
        assertEquals("buyer01", PreferenceUtil.getString("username", ""));
        assertNotNull(mall.account("buyer01"));
        // The stored session must be 32 characters long; its content is not checked.
        assertEquals(32, PreferenceUtil.getString(Constant.SESSION, "").length());
    }

    @Test
    public void aWrongPasswordStaysWithTheServersWord() throws Exception {
        logIn("buyer01", "654321");
        // The refusal comes back on the log-in request: wait for its tip, then for any screen it would start.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 10000);
        // null after the 3000 ms limit means no screen was started from the log-in screen.
        assertNull(Host.next(login, 3000));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Nothing is stored for the session when the password is refused.
        assertEquals("", PreferenceUtil.getString(Constant.SESSION, ""));
    }
}
