/*
 * Runs the coupon screens against the mall server in a tall window with native graphics. One test
 * goes from the cart's shop row to take a coupon. Another goes from the profile tab to the buyer's
 * own coupons, split into unused, used and expired tabs. The cart helpers come from
 * CartFragmentTest. The test changes coupons and account entries in the mall's store, and the app
 * reads them on its next request.
 */
package net.eldazo.ypzdw.ui.coupon;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.cart;
import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.inRow;
import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.openCart;
import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Taking a shop's coupons from the cart and the buyer's own coupons, against the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponActivityTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
    }

    @After
    public void tearDown() {
        mall.stop();
        // The app's crash handler of this sandbox must not take part in later tests' crashes.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aShopCouponIsTakenFromTheCartOnce() throws Exception {
        cart(mall, 3025, 1, 3005, 1);
        Activity main = openCart("杭城药业(杭州杭城药业有限公司)");
        inRow(main, "杭城药业(杭州杭城药业有限公司)", R.id.has_coupon).performClick();
        final Activity coupons = Host.next(main, 10000);
        assertTrue("满150元可用", Host.shows(coupons, "满150元可用"));
        inRow(coupons, "满150元可用", R.id.tv_coupon_dole).performClick();
        assertTrue("领取成功", Host.toast("领取成功"));
        // Waits until the row's taken mark shows in place of the take button.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inRow(coupons, "满150元可用", R.id.iv_coupon_dole).isShown();
            }
        }, 10000));
        // The taken coupon, id 4, is the fourth of the account's coupons.
        assertEquals(4, mall.account("buyer01").coupons.get(3).getIntValue("id"));

        // 康源's KY20, taken meanwhile elsewhere: the stand-in refuses a second take.
        inRow(main, "康源医药(广州康源医药有限公司)", R.id.has_coupon).performClick();
        Activity shop = Host.next(main, 10000);
        assertTrue("满200元可用", Host.shows(shop, "满200元可用"));
        // Adding id 2 straight to the account makes the screen's later take a repeat.
        mall.account("buyer01").coupons.add(new JSONObject().fluentPut("id", 2).fluentPut("used", 0));
        inRow(shop, "满200元可用", R.id.tv_coupon_dole).performClick();
        assertTrue("您已领取过此优惠券", Host.toast("您已领取过此优惠券"));
        // Five coupons: the four from before, plus id 2. The refused take added none.
        assertEquals(5, mall.account("buyer01").coupons.size());
    }

    @Test
    public void myCouponsAreUnusedUsedAndExpiredPageByPage() throws Exception {
        // Eleven more of 康源's coupons taken: the unused tab runs to a second page.
        for (int id = 10; id < 21; id++) {
            // Coupon id n gives n off an order of 10·n. For example, id 15 gives 15 off 150. Each
            // is valid for one day from the store's start time.
            mall.store().coupons.put(id, new JSONObject().fluentPut("id", id).fluentPut("code", "KY" + id).fluentPut("vendor_id", 2001)
                    .fluentPut("type", 2).fluentPut("amount", id).fluentPut("minimal_order_amount", 10 * id)
                    .fluentPut("valid_start_date", mall.store().started).fluentPut("valid_end_date", mall.store().started + 86400));
            mall.account("buyer01").coupons.add(new JSONObject().fluentPut("id", id).fluentPut("used", 0));
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_profile).performClick();
        main.findViewById(R.id.couponLayout).performClick();
        final Activity coupons = Host.next(main, 10000);
        // Twelve unused: the eleven added here and one from before.
        assertTrue("未使用(12)", Host.shows(coupons, "未使用(12)"));
        assertTrue("已使用(1)", Host.shows(coupons, "已使用(1)"));
        assertTrue("已过期(1)", Host.shows(coupons, "已过期(1)"));
        final ViewPager pager = (ViewPager) coupons.findViewById(R.id.viewpager);
        final ListView unused = (ListView) pager.getChildAt(0).findViewById(R.id.listview);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unused.getAdapter().getCount() == 12;
            }
        }, 10000));
        // Page 2 is the expired tab.
        pager.setCurrentItem(2);
        assertTrue("满80元可用", Host.shows(coupons, "满80元可用"));

        // Every unused coupon ends; a pull on the unused tab empties it.
        for (JSONObject coupon : mall.store().coupons.values())
            coupon.put("valid_end_date", mall.store().started - 1);
        pager.setCurrentItem(0);
        pull(unused);
        assertTrue("未使用(0)", Host.shows(coupons, "未使用(0)"));
        assertEquals(0, unused.getAdapter().getCount());
    }

    /** The refresh that a pull on the list starts (the gesture's spinner needs drawn frames, which the host does not run). */
    private static void pull(View list) throws Exception {
        // Reads SwipeRefreshLayout's private listener by reflection from the list's parent, so the
        // list must sit directly in a SwipeRefreshLayout, or the cast fails.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }
}
