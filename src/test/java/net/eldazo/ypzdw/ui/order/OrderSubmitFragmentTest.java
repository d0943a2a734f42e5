/*
 * Exercises checkout: it fills buyer01's cart on the MallServer, opens the cart tab, selects all
 * and settles, then works the order submit screen and checks what the server stored. Screens
 * opened for a result, the address book and the coupon list, are built directly with Robolectric
 * from the captured intent and driven. Their result is then fed back in the pause, result, resume
 * order a device uses. setUp empties the seeded orders and the shared coupon state, so the store's
 * order list holds only orders the test submits, which lastOrder and the index reads rely on.
 * Amounts are checked both as displayed strings and as stored numbers.
 */
package net.eldazo.ypzdw.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.CouponUtil;
import net.eldazo.ypzdw.ui.address.ManagerAddrActivity;
import net.eldazo.ypzdw.ui.coupon.CouponActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;
import java.util.concurrent.Callable;

import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.cart;
import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.openCart;
import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout from the cart tab: the settlement, the address, coupons and the new orders in the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OrderSubmitFragmentTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        // Without the seeded orders: the new ones are the only ones.
        mall.store().orders.clear();
        // Cleared so coupon state held in the shared CouponUtil instance by an earlier test cannot
        // change this test's totals.
        CouponUtil.getInstance().clear();
    }

    @After
    public void tearDown() {
        mall.stop();
        // The app's crash handler of this sandbox must not take part in later tests' crashes.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Cart tab, everything selected, 结算: the order submit screen with its address. */
    public static Activity settle(String shop) throws Exception {
        // The select image inside to_pay_area selects the cart's items, and clearing_cart then
        // settles them.
        Activity main = openCart(shop);
        main.findViewById(R.id.to_pay_area).findViewById(R.id.select_img).performClick();
        main.findViewById(R.id.clearing_cart).performClick();
        Activity submit = Host.next(main, 10000);
        // Returns only once the default address's consignee shows, so callers start from a loaded
        // screen with 张明 as receiver.
        assertTrue("收货人：张明", Host.shows(submit, "收货人：张明"));
        return submit;
    }

    /** The screen that from started for a result, as the system brings it up. */
    private static ShadowActivity.IntentForResult started(Activity from) {
        // A launch for a result is read from both queues. The plain queue's entry is taken first
        // so that a later getNextStartedActivity does not return this launch again.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Hands the finished screen's result back to the one that asked for it, which then resumes as the system does. */
    private static void back(Activity from, ShadowActivity.IntentForResult asked, Activity finished) {
        // A result is read only from a screen that is finishing, so it cannot be passed back
        // before the screen has set it.
        assertTrue(finished.isFinishing());
        // The result arrives between pause and resume, as on a device, so anything the submit
        // screen does on resume sees the picked result already applied.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        shadowOf(from).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
    }

    /** Taps the address block and picks the named address in the address book. */
    private static void pickAddress(Activity submit, String name) throws Exception {
        submit.findViewById(R.id.order_submit_pay_add_address).performClick();
        ShadowActivity.IntentForResult asked = started(submit);
        assertEquals(ManagerAddrActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Built from the captured intent, so the address book gets the same extras the submit
        // screen sent.
        Activity addresses = Robolectric.buildActivity(ManagerAddrActivity.class, asked.intent).setup().get();
        assertTrue(name, Host.shows(addresses, name));
        tapRow(addresses, name);
        back(submit, asked, addresses);
        // The receiver line must now show the picked name instead of the default one.
        assertTrue("收货人：" + name, Host.shows(submit, "收货人：" + name));
    }

    /** Taps a shop's coupon row, picks the coupon and confirms. */
    private static void useCoupon(Activity submit, String row, String coupon) throws Exception {
        ((View) text(submit, row).getParent()).performClick();
        ShadowActivity.IntentForResult asked = started(submit);
        Activity coupons = Robolectric.buildActivity(CouponActivity.class, asked.intent).setup().get();
        assertTrue(coupon, Host.shows(coupons, coupon));
        tapRow(coupons, coupon);
        // The confirm button finishes the coupon screen with the picks; back then checks that it
        // is finishing.
        coupons.findViewById(R.id.btn_confirm).performClick();
        back(submit, asked, coupons);
    }

    /**
     * Climbs from the view showing the text to the nearest ancestor whose id is rootView or whose
     * parent is a RecyclerView, which is the list row, and clicks it. This works both for layouts
     * marked rootView and for plain recycler items.
     */
    private static void tapRow(Activity activity, String text) {
        View view = text(activity, text);
        while (view.getId() != R.id.rootView && !(view.getParent() instanceof android.support.v7.widget.RecyclerView))
            view = (View) view.getParent();
        view.performClick();
    }

    /**
     * setUp cleared the seeded orders, so after a submit the last entry is one this test created;
     * with no orders, get(-1) throws.
     */
    private JSONObject lastOrder() {
        List<JSONObject> orders = mall.store().orders;
        return orders.get(orders.size() - 1);
    }

    @Test
    public void settlingTheCartSubmitsAnOrderToAnotherAddress() throws Exception {
        // cart takes goods id and quantity pairs: here one of 3025 and two of 3010.
        cart(mall, 3025, 1, 3010, 2);
        final Activity submit = settle("康源医药(广州康源医药有限公司)");
        List<String> texts = Host.texts(submit);
        // ¥248.00 of goods plus +¥10.00 gives the total of ¥258.00, which must also be the stored
        // paidinprice.
        assertTrue(texts.toString(), texts.contains("¥248.00"));
        assertTrue(texts.contains("+¥10.00"));
        assertTrue(texts.contains("总计：¥258.00"));

        pickAddress(submit, "李华");

        ((EditText) submit.findViewById(R.id.order_submit_pay_note_ed)).setText("下午送货");
        // Submitting moves to PayStyle with the new order's code in orders. The order is stored
        // with orderstatus 1, the picked receiver and the note, and the cart ends up empty.
        submit.findViewById(R.id.order_submit_pay_submit).performClick();
        Activity pay = Host.next(submit, 10000);
        assertEquals(PayStyle.class, pay.getClass());
        assertEquals("添加订单成功！", ShadowToast.getTextOfLatestToast());
        JSONObject order = lastOrder();
        assertEquals(order.getString("ordercode"), pay.getIntent().getStringExtra("orders"));
        assertEquals(1, order.getIntValue("orderstatus"));
        assertEquals("李华", order.getJSONObject("address").getString("uname"));
        assertEquals("下午送货", order.getString("note"));
        assertEquals(258.0, order.getDoubleValue("paidinprice"), 0.001);
        assertTrue(mall.account("buyer01").cart.isEmpty());
    }

    @Test
    public void withoutAnAddressNoOrderIsSubmitted() throws Exception {
        // With every address removed, the submit screen has no receiver to fill the address block
        // with.
        mall.account("buyer01").addresses.clear();
        cart(mall, 3025, 1);
        Activity main = openCart("康源医药(广州康源医药有限公司)");
        main.findViewById(R.id.to_pay_area).findViewById(R.id.select_img).performClick();
        main.findViewById(R.id.clearing_cart).performClick();
        final Activity submit = Host.next(main, 10000);
        // Waits until the address description view is shown before the timed wait below.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.findViewById(R.id.order_submit_pay_address_desc).isShown();
            }
        }, 10000));
        // The block reads the same before the empty address list comes: give its answer time to come.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 2000);
        // Submitting now must be refused with 请选择收货地址 and must leave the store with no order.
        submit.findViewById(R.id.order_submit_pay_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(mall.store().orders.isEmpty());
    }

    @Test
    public void aChosenCouponLowersTheTotalAndIsUsedByTheOrder() throws Exception {
        // 10 at the flash-sale price 8.8 instead of 12.5: 37 off, and 303 reaches the free post.
        cart(mall, 3001, 10, 3025, 1);
        Activity submit = settle("康源医药(广州康源医药有限公司)");
        // Before any coupon, the discount is -¥37.00 and the total is ¥303.00; the shop row
        // reports one usable coupon.
        assertTrue(Host.texts(submit).contains("-¥37.00"));
        assertTrue(Host.texts(submit).contains("总计：¥303.00"));
        assertTrue(Host.texts(submit).contains("1张可用"));

        // The 满100元减10.00元 coupon adds 10 to the discount: -¥37.00 becomes -¥47.00 and ¥303.00
        // becomes ¥293.00.
        useCoupon(submit, "1张可用", "满100元减10.00元");
        assertTrue("-¥47.00", Host.shows(submit, "-¥47.00"));
        assertTrue(Host.texts(submit).toString(), Host.texts(submit).contains("总计：¥293.00"));

        submit.findViewById(R.id.order_submit_pay_submit).performClick();
        Host.next(submit, 10000);
        // The stored order is charged the coupon total, and the account's first coupon is marked
        // with used 1.
        assertEquals(293.0, lastOrder().getDoubleValue("paidinprice"), 0.001);
        assertEquals(1, mall.account("buyer01").coupons.get(0).getIntValue("used"));
    }

    /** A shop's goods list shows the gift note of each line that has gifts, the first of them too. */
    @Test
    public void theGoodsListShowsEachLinesGifts() throws Exception {
        // Adds a type 2 promo to goods 3001 whose rule has buynum 10 and getnum 1. With 10 in the
        // cart, the goods list shows x11 and one gift.
        mall.store().goods.get(3001).getJSONArray("promos").add(JSONObject.parseObject(
                "{\"promotype\": 2, \"rules\": [{\"buynum\": 10, \"getnum\": 1, \"isbyproportion\": 0}]}"));
        cart(mall, 3001, 10, 3010, 5);
        Activity submit = settle("康源医药(广州康源医药有限公司)");
        ((android.view.ViewGroup) submit.findViewById(R.id.order_submit_pay_list)).getChildAt(0).performClick();
        // Tapping the first list child opens the shop's goods screen, where both lines show and
        // 3001's gift note follows its count.
        Activity goods = Host.next(submit, 5000);
        assertTrue(Host.shows(goods, "感冒灵颗粒", "x11", "(包含1个赠品)", "布洛芬缓释胶囊"));
    }

    @Test
    public void aCouponScreenLeavesThePickedAddress() throws Exception {
        cart(mall, 3001, 10, 3025, 1);
        final Activity submit = settle("康源医药(广州康源医药有限公司)");
        pickAddress(submit, "李华");
        useCoupon(submit, "1张可用", "满100元减10.00元");
        // Waiting for -¥47.00 confirms the coupon result was applied before the address is
        // checked.
        assertTrue("-¥47.00", Host.shows(submit, "-¥47.00"));
        // A refetch of the address book, were one made, answers from the stand-in well within this.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Host.texts(submit).contains("收货人：李华");
            }
        }, 2000);
        // If the address had reverted within 2000 ms, the wait above ends early and this check
        // fails.
        assertTrue(Host.texts(submit).contains("收货人：李华"));

        submit.findViewById(R.id.order_submit_pay_submit).performClick();
        Host.next(submit, 10000);
        // The picked address, not the default one, goes into the stored order.
        assertEquals("李华", lastOrder().getJSONObject("address").getString("uname"));
    }

    @Test
    public void oneCouponPerShopAndAPlatformCouponForOneShopOnly() throws Exception {
        // Marks the account's third coupon unused and adds an unused coupon with id 2, giving the
        // mix of coupons the shop rows count below.
        mall.account("buyer01").coupons.get(2).put("used", 0);
        mall.account("buyer01").coupons.add(new JSONObject().fluentPut("id", 2).fluentPut("used", 0));
        // 康源 115.5: PT10 and KY5 usable, KY20 (from 200) not; 华南 199: PT10 usable.
        cart(mall, 3010, 7, 3024, 1);
        Activity submit = settle("康源医药(广州康源医药有限公司)");
        assertTrue(Host.texts(submit).toString(), Host.texts(submit).contains("2张可用"));
        assertTrue(Host.texts(submit).contains("1张可用"));

        ((View) text(submit, "2张可用").getParent()).performClick();
        ShadowActivity.IntentForResult asked = started(submit);
        Activity coupons = Robolectric.buildActivity(CouponActivity.class, asked.intent).setup().get();
        assertTrue("满100元减10.00元", Host.shows(coupons, "满100元减10.00元"));
        tapRow(coupons, "满100元减10.00元");
        // finish leaves by back press instead of the confirm button; the -¥10.00 that follows
        // shows the tapped coupon still reaches the submit screen.
        back(submit, asked, finish(coupons));
        assertTrue("-¥10.00", Host.shows(submit, "-¥10.00"));
        // Once 康源 holds the platform coupon, the other shop's row no longer counts it.
        assertFalse("华南 no longer offers PT10", Host.texts(submit).contains("1张可用"));

        ((View) text(submit, "2张可用").getParent()).performClick();
        asked = started(submit);
        coupons = Robolectric.buildActivity(CouponActivity.class, asked.intent).setup().get();
        assertTrue("满50元减5.00元", Host.shows(coupons, "满50元减5.00元"));
        tapRow(coupons, "满50元减5.00元");
        ((android.support.v4.view.ViewPager) coupons.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The second page's 满200元减20.00元 is tapped too, but the -¥5.00 checked below shows only
        // the 5 off applies to 康源's 115.5.
        assertTrue("满200元减20.00元", Host.shows(coupons, "满200元减20.00元"));
        tapRow(coupons, "满200元减20.00元");
        back(submit, asked, finish(coupons));
        assertTrue("-¥5.00", Host.shows(submit, "-¥5.00"));
        // Moving 康源 to its own coupon frees the platform coupon, so the other shop shows 1张可用
        // again.
        assertTrue(Host.texts(submit).contains("1张可用"));

        submit.findViewById(R.id.order_submit_pay_submit).performClick();
        Host.next(submit, 10000);
        // One order per shop is stored: 康源's first with 5 off, then the other shop's with none,
        // since its freed coupon was never picked.
        assertEquals(5.0, mall.store().orders.get(0).getDoubleValue("couponprice"), 0.001);
        assertEquals(0, mall.store().orders.get(1).getDoubleValue("couponprice"), 0.001);
    }

    /**
     * The back press finishes the coupon screen, which is returned so back can read its result.
     */
    private static Activity finish(Activity coupons) {
        coupons.onBackPressed();
        return coupons;
    }
}
