/*
 * Checks that MainActivity, given a stored session the mall server does not know, starts
 * LoginActivity, clears the stored session and finishes itself.
 */
package net.eldazo.ypzdw.ui;

import android.app.Activity;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsBackToLogIn() throws Exception {
        // No logIn runs in setUp, so the freshly started mall has issued no session and this one
        // is unknown to it.
        PreferenceUtil.commitString(Constant.SESSION, "0123456789abcdef0123456789abcdef");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity next = Host.next(main, 10000);
        assertNotNull(next);
        assertEquals(LoginActivity.class, next.getClass());
        // An empty string is both the expected value and the default, so this holds whether the
        // session was overwritten with "" or removed.
        assertEquals("", PreferenceUtil.getString(Constant.SESSION, ""));
        assertTrue(main.isFinishing());
    }
}
