/*
 * Checks the profile tab of MainActivity against the server. It shows the account name, balance,
 * certification state, order counts for each status, favorites, red packets and points. It then
 * follows changes made on the server once the activity is stopped and restarted. order() appends
 * orders to the server's store, and text() reads a view, or null when it is hidden. Host.idleUntil
 * polls until every expected value is in, because each value arrives from its own request.
 */
package net.eldazo.ypzdw.ui.profile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J7: the my tab shows the account, its order badges, wallet and collections, and follows their changes. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        // Without the seeded orders: the new ones are the only ones.
        mall.store().orders.clear();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    /**
     * Adds the given number of orders with one status for one user. The code is "T" plus the
     * current store size, so codes never repeat: on an empty store they run T0, T1, T2.
     */
    private void order(String uname, int orderstatus, int times) {
        for (int i = 0; i < times; i++) {
            JSONObject order = new JSONObject();
            order.put("ordercode", "T" + mall.store().orders.size());
            order.put("uname", uname);
            order.put("orderstatus", orderstatus);
            mall.store().orders.add(order);
        }
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns null when the view is not shown, so a hidden badge can be told apart from one
        // showing an empty text.
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void theMyTabShowsTheAccountAndItsCountsAndFollowsTheirChanges() throws Exception {
        order("buyer01", 1, 2);
        order("buyer01", 5, 1);
        // A hundred orders of one status are expected to show as "..." in count_recharge rather
        // than as a number.
        order("buyer01", 4, 100);
        // buyer02's order must not count toward buyer01's badges, which is why count_evaluate is
        // expected to stay hidden at first.
        order("buyer02", 2, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        main.findViewById(R.id.radio_profile).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "(1)".equals(text(main, R.id.count_shop)) && "¥5000.0".equals(text(main, R.id.account_balance))
                        && "已认证".equals(text(main, R.id.profile_state)) && "2".equals(text(main, R.id.count_payment))
                        && "(2)".equals(text(main, R.id.count_product));
            }
        }, 10000));
        assertEquals("康泰大药房(buyer01)", text(main, R.id.profile_name));
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.stars_row)).getChildCount());
        assertEquals("1", text(main, R.id.count_receive));
        assertEquals("...", text(main, R.id.count_recharge));
        assertEquals(null, text(main, R.id.count_evaluate));
        assertEquals("1", text(main, R.id.red_bag));
        assertEquals("120", text(main, R.id.integral));

        // What the account does elsewhere shows when the tab comes back.
        order("buyer01", 2, 3);
        mall.account("buyer01").favorites.clear();
        // Marking the first coupon used is expected to take red_bag from 1 to 0.
        mall.account("buyer01").coupons.get(0).put("used", 1);
        mall.account("buyer01").balance = 4870.5;
        // Stopping and restarting the activity makes the tab ask the server for each value again.
        controller.pause().stop().restart().start().resume();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each count comes back on its own request.
                return "3".equals(text(main, R.id.count_evaluate)) && "¥4870.5".equals(text(main, R.id.account_balance))
                        && text(main, R.id.count_product) == null && "0".equals(text(main, R.id.red_bag));
            }
        }, 10000));
    }
}
