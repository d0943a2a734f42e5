/*
 * Robolectric tests of MainActivity's home tab: the flash-sale row, the recommendations grid and
 * the countdown. The countdown is checked from outside, by counting live threads named the way
 * java.util.Timer names its threads, before and after the activity is destroyed. The upcoming-sale
 * test moves the server's sale to start seconds from now and waits for the row to change from
 * upcoming to running.
 */
package net.eldazo.ypzdw.ui.main;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab's flash-sale row with its countdown and the recommendations grid. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    @Test
    public void homeShowsTheRunningSaleAndTheRecommendationsAndItsCountdownEndsWithIt() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = home.get();
        assertTrue(Host.texts(main).toString(), Host.shows(main, "秒杀·进行中", "感冒灵颗粒", "¥ 8.80", "¥ 12.50", "小柴胡颗粒",
                "感冒灵颗粒 10g*9袋/盒", "¥ 12.00~13.20", "布洛芬缓释胶囊 0.3g*20粒/盒", "¥ 16.50", "阿莫西林胶囊 0.25g*24粒/盒"));
        // Counted before destroy, so a drop afterwards shows that at least one timer thread ended
        // with the activity.
        final int counting = timers();
        // The full pause, stop and destroy sequence gives the screen every lifecycle call in which
        // it may cancel its timer.
        home.pause().stop().destroy();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timers() < counting;
            }
        }, 5000));
    }

    /** Live threads of java.util.Timer. */
    private static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            count += thread.getName().startsWith("Timer-") && thread.isAlive() ? 1 : 0;
        return count;
    }

    @Test
    public void anOddNumberOfRecommendationsKeepsTheLastRow() throws Exception {
        // The first recommended variety met in the map's order loses its flag, which leaves an odd
        // count.
        for (JSONObject variety : mall.store().varieties.values()) {
            if (variety.getBooleanValue("recommend")) {
                variety.put("recommend", false);
                break;
            }
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.shows(main, "为您推荐", "布洛芬缓释胶囊 0.3g*20粒/盒"));
        RecyclerView reco = (RecyclerView) main.findViewById(R.id.reco_recycler);
        assertEquals(5, reco.getAdapter().getItemCount());
        // Five items fill three rows only with two per row, 2 + 2 + 1, so the grid's height equals
        // three item heights only when the last, half-full row is kept.
        assertEquals(3 * reco.getChildAt(0).getHeight(), reco.getHeight());
    }

    @Test
    public void anUpcomingSaleCountsDownThenRuns() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> sales = mall.store().flashsales;
        // The home tab counts within the day, so the sale ends before midnight.
        Calendar midnight = Calendar.getInstance();
        // Hour 24 rolls the lenient calendar over to midnight at the start of the next day.
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Six seconds ahead is short enough to see the sale start within the test.
        sales.get(0).put("starttime", now + 6);
        // At 23:30 the end becomes one second before midnight, 23:59:59, instead of 00:30 the next
        // day.
        sales.get(0).put("endtime", Math.min(now + 3600, midnight.getTimeInMillis() / 1000 - 1));
        // With the later sale removed, the changed sale is the only one left for the row.
        sales.remove(1);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = home.get();
        assertTrue(Host.texts(main).toString(), Host.shows(main, "秒杀·即将开始", "感冒灵颗粒", "¥ 8.80"));
        assertTrue(Host.texts(main).toString(), Host.shows(main, "秒杀·进行中", "感冒灵颗粒"));
        // The condition is always false, so this simply idles for the whole 1500 ms before the
        // checks below.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 1500);
        // Once the sale runs, the countdown must not sit at zero, and no toast may have been
        // shown.
        assertFalse(Host.texts(main).contains("00:00:00"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Destroying the activity lets its timer end before the server stops.
        home.pause().stop().destroy();
    }
}
