/*
 * Drives the receipt confirmation screen, OrderSureGainActivity, under Robolectric against a
 * MallServer logged in as buyer01. The screen is reached either through the my tab's to-receive
 * order list or directly, with an ordercode and an orderstatus in its intent. Tests change the
 * stored order on the server, before or after the screen loads. They then check the screen's
 * counts, the toasts carrying the server's answers, the screen it moves to and the order's stored
 * orderstatus. order looks up the seeded order by code for those changes.
 */
package net.eldazo.ypzdw.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static net.eldazo.ypzdw.ui.order.OrderActivityTest.codes;
import static net.eldazo.ypzdw.ui.order.OrderActivityTest.row;
import static net.eldazo.ypzdw.ui.order.OrderActivityTest.shows;
import static net.eldazo.ypzdw.ui.order.OrderActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirming receipt (J13) of a shipped order, from the my tab's 待收货. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class OrderSureGainActivityTest {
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

    /** The receipt screen of the order awaiting receipt, with its shipped goods listed. */
    private Activity receipt() throws Exception {
        // Main screen, then the profile tab, then the to-receive entry starts the order list;
        // codes runs on it with 1 before the order's row is found.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_profile).performClick();
        main.findViewById(R.id.radio_to_receive).performClick();
        Activity orders = Host.next(main, 5000);
        codes(orders, 1);
        // The row's order_item_pay button, not the row itself, opens the receipt screen for this
        // order awaiting receipt.
        row(orders, "2025122010005").findViewById(R.id.order_item_pay).performClick();
        Activity receipt = Host.next(orders, 5000);
        // Waits for a goods name so the lines are in place before count reads them.
        assertTrue(Host.idleUntil(shows(receipt, "布洛芬缓释胶囊"), 5000));
        return receipt;
    }

    /**
     * Returns the count control in the given row of the goods list. Its child 1 holds the number,
     * child 0 lowers it and child 2 raises it, as the test below shows.
     */
    private static ViewGroup count(Activity receipt, int line) {
        ViewGroup list = (ViewGroup) receipt.findViewById(R.id.order_detail_list);
        return (ViewGroup) list.getChildAt(line).findViewById(R.id.order_list_item_countview);
    }

    /** The shipped counts can be lowered but not raised past what was shipped; confirming completes the order. */
    @Test
    public void confirmingReceiptCompletesTheOrder() throws Exception {
        Activity receipt = receipt();
        ViewGroup shipped = count(receipt, 1);
        assertEquals("4", ((TextView) shipped.getChildAt(1)).getText().toString());
        // Raising past the shipped 4 leaves it at 4, while lowering once gives 3.
        shipped.getChildAt(2).performClick();
        assertEquals("4", ((TextView) shipped.getChildAt(1)).getText().toString());
        shipped.getChildAt(0).performClick();
        assertEquals("3", ((TextView) shipped.getChildAt(1)).getText().toString());

        // Confirming sends the counts. On success it shows the toast, opens the order list, and
        // the server stores orderstatus 6.
        receipt.findViewById(R.id.order_detail_gain).performClick();
        Activity orders = Host.next(receipt, 5000);
        assertEquals(OrderActivity.class, orders.getClass());
        assertEquals("收货成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(6, order("2025122010005").getIntValue("orderstatus"));
    }

    /** An order received meanwhile (from another device) can no longer be received: the server's word shows. */
    @Test
    public void anOrderNoLongerAwaitingReceiptIsRefused() throws Exception {
        Activity receipt = receipt();
        // The status is changed on the server after the screen has loaded, so the screen still
        // offers confirming.
        order("2025122010005").put("orderstatus", 6);
        receipt.findViewById(R.id.order_detail_gain).performClick();
        assertTrue(Host.idleUntil(toast("订单交易完成，不能确认收货"), 5000));
        // No screen starts within 500 ms of the refusal, so Host.next gives null.
        assertNull(Host.next(receipt, 500));
    }

    /** Nothing of the order was shipped (all reversed): the receipt goes to the server with no goods and its word shows. */
    @Test
    public void aReceiptOfNothingShippedGoesToTheServer() throws Exception {
        // Every line's outnum is zeroed before the screen opens, so the screen loads with no
        // shipped goods.
        for (Object line : order("2025122010005").getJSONArray("goods"))
            ((JSONObject) line).put("outnum", 0);
        // Opened directly with status 5; 出库商品(0) confirms the shipped list is empty.
        Activity receipt = open(5);
        assertTrue(Host.idleUntil(shows(receipt, "出库商品(0)"), 5000));
        receipt.findViewById(R.id.order_detail_gain).performClick();
        assertTrue(Host.idleUntil(toast("收货数量有误"), 5000));
    }

    /** An order gone from the server, below 5 and from 5: the screen shows the server's word, and the shop row opens nothing. */
    @Test
    public void aReceiptScreenThatFailsToLoadOpensNoShop() throws Exception {
        mall.store().orders.clear();
        // 3 and 5 cover a status below 5 and one from 5. ShadowToast.reset keeps the second pass
        // from matching the first pass's toast.
        for (int status : new int[]{3, 5}) {
            ShadowToast.reset();
            Activity receipt = open(status);
            assertTrue(Host.idleUntil(toast("订单不存在"), 5000));
            receipt.findViewById(R.id.order_detail_goods_name_layout).performClick();
            assertNull(shadowOf(receipt).getNextStartedActivity());
        }
    }

    /**
     * Builds the screen directly with the ordercode and orderstatus extras, skipping the list; the
     * status is passed as given rather than read from the server.
     */
    private static Activity open(int orderstatus) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSureGainActivity.class);
        intent.putExtra("ordercode", "2025122010005").putExtra("orderstatus", orderstatus);
        return Robolectric.buildActivity(OrderSureGainActivity.class, intent).setup().get();
    }

    /**
     * Linear search of the server's stored orders by code; it returns null when none matches, and
     * callers use the result unchecked.
     */
    private JSONObject order(String ordercode) {
        for (JSONObject order : mall.store().orders) {
            if (order.getString("ordercode").equals(ordercode))
                return order;
        }
        return null;
    }
}
