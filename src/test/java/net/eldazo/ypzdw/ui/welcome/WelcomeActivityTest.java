/*
 * Tests where the splash screen leads on start-up, depending on the first-start flag and a stored
 * session in preferences. It also covers the guide's last page, a version check with no server to
 * reach, and the upload of a stored crash file. start builds WelcomeActivity and waits up to 15000
 * for the next screen, failing if none is started. Each test gets its own mall server, and shown
 * polls a tab's fragment until it is the visible one.
 */
package net.eldazo.ypzdw.ui.welcome;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.CrashHandler;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.ui.cart.CartFragment;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.main.MainFragment;
import net.eldazo.ypzdw.ui.message.MessageFragment;
import net.eldazo.ypzdw.ui.profile.MyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Start-up routing from the launcher, and the guide. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private Activity start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity next = Host.next(welcome, 15000);
        // A null means the splash routed nowhere within the wait.
        assertNotNull("the splash went nowhere", next);
        return next;
    }

    @Test
    public void aFirstStartShowsTheGuideWhoseLastPageLeadsToLogIn() throws Exception {
        Activity guide = start();
        assertEquals(GuideActivity.class, guide.getClass());
        // Reading with a default of true shows that the first start itself cleared the flag.
        assertFalse(PreferenceUtil.getBoolean(Constant.IS_FIRST, true));
        // The start button stays hidden until the last guide page.
        assertEquals(View.GONE, guide.findViewById(R.id.start).getVisibility());

        ViewGroup pages = (ViewGroup) guide.findViewById(R.id.guide_adwidget);
        ViewPager pager = null;
        // The pager is one child of guide_adwidget among others, so it is found by type.
        for (int i = 0; pager == null; i++) {
            if (pages.getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) pages.getChildAt(i);
            }
        }
        // Page 3 is the fourth page, the one on which the start button appears.
        pager.setCurrentItem(3);
        View start = guide.findViewById(R.id.start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class, Host.next(guide, 1000).getClass());
    }

    @Test
    public void aLaterStartWithoutSessionShowsLogIn() throws Exception {
        // The flag is cleared and no session is stored, so the splash goes to log in.
        PreferenceUtil.commitBoolean(Constant.IS_FIRST, false);
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    public void aStartWithSessionShowsMainWhoseFourTabsOpen() throws Exception {
        // A one-element array lets the anonymous listener hand the session back.
        final String[] session = new String[1];
        ((Medicinal) RuntimeEnvironment.getApplication()).api.login("buyer01", "123456", new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                session[0] = JSON.parseArray(data).getJSONObject(0).getString("session");
            }

            @Override
            public void onErrorResponse(String errorStatus) {
            }
        });
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session[0] != null;
            }
        }, 10000);
        // A stored session is what sends the splash to the main screen.
        PreferenceUtil.commitString(Constant.SESSION, session[0]);
        PreferenceUtil.commitBoolean(Constant.IS_FIRST, false);

        FragmentActivity main = (FragmentActivity) start();
        assertEquals(MainActivity.class, main.getClass());
        // Each radio button must bring its own fragment to the front, and the last tap checks that
        // the home tab comes back.
        assertTrue(shown(main, MainFragment.class));
        main.findViewById(R.id.radio_message).performClick();
        assertTrue(shown(main, MessageFragment.class));
        main.findViewById(R.id.radio_cart).performClick();
        assertTrue(shown(main, CartFragment.class));
        main.findViewById(R.id.radio_profile).performClick();
        assertTrue(shown(main, MyFragment.class));
        main.findViewById(R.id.radio_main).performClick();
        assertTrue(shown(main, MainFragment.class));
    }

    @Test
    public void aStartWithSessionAndTheFirstStartFlagStillSetShowsMain() throws Exception {
        // logIn stores a session while IS_FIRST keeps its default, so a session routes to main
        // even on a first start.
        Host.logIn(mall, "buyer01");
        Activity main = start();
        assertEquals(MainActivity.class, main.getClass());
        // The home tab's requests finish here, not in the next test after the mall has stopped.
        assertTrue(Host.shows(main, "小柴胡颗粒"));
    }

    @Test
    public void aVersionCheckThatCannotReachTheServerStillRoutes() throws Exception {
        PreferenceUtil.commitBoolean(Constant.IS_FIRST, false);
        // Port 1 on the loopback address gives a refused connection, and routing must still go on
        // to log in.
        API.url = "http://127.0.0.1:1";
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    public void aCrashIsUploadedAndDeletedOnTheNextStart() throws Exception {
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                // An uncaught exception on a worker thread; the assertion below expects it to
                // leave one file in CrashHandler.PATH.
                throw new IllegalStateException("boom in a worker");
            }
        });
        crashing.start();
        crashing.join();
        assertEquals(1, new File(CrashHandler.PATH).listFiles().length);

        // The next start uploads the stored crash to the server and deletes the file.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(CrashHandler.PATH).listFiles().length == 0;
            }
        }, 10000));
        assertEquals(1, mall.clientLogs().size());
        // The uploaded log must carry the exception's message.
        assertTrue(mall.clientLogs().get(0).getString("content").contains("boom in a worker"));
    }

    /** The tab's fragment is attached and is the one whose root shows. */
    private boolean shown(final FragmentActivity main, final Class<? extends Fragment> tab) throws Exception {
        // Polls for up to 3000, because tab switches commit fragments later on the main thread.
        return Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                    // The fragment list can hold nulls; the menu-visible flag and a shown root
                    // together pick the selected tab over tabs that are only attached.
                    if (fragment != null && tab.isInstance(fragment) && fragment.isMenuVisible()
                            && fragment.getView() != null && fragment.getView().isShown()) {
                        return true;
                    }
                }
                return false;
            }
        }, 3000);
    }
}
