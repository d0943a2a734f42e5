/*
 * Drives the order detail screen under Robolectric against a MallServer started before each test,
 * with buyer01 logged in, and stopped after it. Each test opens the home order list, clicks an
 * order's row and takes the screen that starts. It then checks the texts read through Host, the
 * intents the screen starts, the toasts and the server's stored orders. The list-side helpers come
 * from OrderActivityTest, so these tests depend on how those helpers behave and on the seeded
 * orders with the codes used here.
 */
package net.eldazo.ypzdw.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.eldazo.ypzdw.ui.order.OrderActivityTest.codes;
import static net.eldazo.ypzdw.ui.order.OrderActivityTest.fromHome;
import static net.eldazo.ypzdw.ui.order.OrderActivityTest.row;
import static net.eldazo.ypzdw.ui.order.OrderActivityTest.shows;
import static net.eldazo.ypzdw.ui.order.OrderActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's details (J10), and cancelling (J11) or paying (J12) from them, reached from home's order list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class OrderDetailActivityTest {
    /**
     * Assigned anew in each setUp and stopped in tearDown; tests reach into its store to change
     * what the app is served.
     */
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

    /**
     * Opens the order list from home and runs codes on it with 9 before the row is looked up. It
     * then clicks the row for ordercode and returns the screen started within 5000 ms.
     */
    private static Activity detail(String ordercode) throws Exception {
        Activity orders = fromHome();
        codes(orders, 9);
        row(orders, ordercode).performClick();
        return Host.next(orders, 5000);
    }

    /** Below 5 the detail shows the order's state, consignee, shop, amounts and goods; a product opens its goods page. */
    @Test
    public void aDispatchedOrdersDetailShowsItAll() throws Exception {
        Activity detail = detail("2025122510006");
        // The state text is awaited first because the detail loads from the server; reading the
        // texts earlier could miss every field.
        assertTrue(Host.idleUntil(shows(detail, "已出库"), 5000));
        List<String> texts = Host.texts(detail);
        // The +¥10.00 line added to the ¥176.00 goods amount gives the ¥186.00 shown.
        for (String text : new String[]{"2025122510006", "张明", "13800138000", "广东省 广州市 天河区 天河路100号",
                "康源医药(广州康源医药有限公司)", "¥176.00", "+¥10.00", "¥186.00", "复方氨酚烷胺片", "x 20"})
            assertTrue(text, texts.contains(text));
        ((ViewGroup) detail.findViewById(R.id.order_detail_list)).getChildAt(0).performClick();
        // The first goods row's click must start the goods page with the product's goodsid and the
        // uid extras; with getIntExtra defaulting to 0, a missing extra fails the check.
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsBusDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(3006, goods.getIntExtra("goodsid", 0));
        assertEquals(2001, goods.getIntExtra("uid", 0));
    }

    /** From 5 on the detail splits the goods into shipped, not shipped and reversed, with their amounts. */
    @Test
    public void anOrderAwaitingReceiptShowsItsFourProductTabs() throws Exception {
        Activity detail = detail("2025122010005");
        assertTrue(Host.idleUntil(shows(detail, "等待收货"), 5000));
        List<String> texts = Host.texts(detail);
        for (String text : new String[]{"订单商品(2)", "出库商品(2)", "未出库商品(1)", "冲红商品(1)", "¥207.00", "¥21.00", "¥217.00", "确认收货"})
            assertTrue(text, texts.contains(text));
        // Waiting for x 2 keeps the texts below from being read before the not-shipped tab's rows
        // replace the earlier ones.
        detail.findViewById(R.id.order_detail_no_chuku_goods).performClick();
        assertTrue(Host.idleUntil(shows(detail, "x 2"), 5000));
        texts = Host.texts(detail);
        assertTrue(texts.contains("健胃消食片"));
        assertTrue(!texts.contains("布洛芬缓释胶囊"));
    }

    /** An unpaid order's detail offers 付款 for that order and 关闭订单, after which the list shows it closed with its reason. */
    @Test
    public void anUnpaidOrderIsPaidOrClosedFromItsDetail() throws Exception {
        Activity detail = detail("2026010810009");
        assertTrue(Host.idleUntil(shows(detail, "关闭订单"), 5000));
        // 付款 starts PayStyle with just this order's code in the orders extra.
        detail.findViewById(R.id.order_detail_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayStyle.class.getName(), pay.getComponent().getClassName());
        assertEquals("2026010810009", pay.getStringExtra("orders"));

        // Closing needs the dialog's sure button. After it, the screen moves to OrderActivity and
        // shows the success toast.
        detail.findViewById(R.id.order_detail_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Activity orders = Host.next(detail, 5000);
        assertEquals("关闭订单成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(OrderActivity.class, orders.getClass());
        // The new list is searched again and the same order is reopened, so the server's new state
        // and the close reason are read fresh.
        codes(orders, 9);
        row(orders, "2026010810009").performClick();
        Activity closed = Host.next(orders, 5000);
        assertTrue(Host.idleUntil(shows(closed, "买家取消订单"), 5000));
        assertTrue(Host.texts(closed).contains("已关闭"));
    }

    /** An order gone from the server, below 5 and from 5: its detail shows the server's word, and the shop row opens nothing. */
    @Test
    public void aDetailThatFailsToLoadOpensNoShop() throws Exception {
        Activity orders = fromHome();
        codes(orders, 9);
        // Orders are cleared after the list has loaded, so the rows still exist while each detail
        // fetch finds nothing.
        mall.store().orders.clear();
        for (String code : new String[]{"2025122510006", "2025122010005"}) {
            // Reset on each pass so the toast awaited is this pass's and not the first pass's.
            ShadowToast.reset();
            row(orders, code).performClick();
            Activity detail = Host.next(orders, 5000);
            assertTrue(Host.idleUntil(toast("订单不存在"), 5000));
            // With nothing loaded, tapping the shop row must start no activity.
            detail.findViewById(R.id.order_detail_goods_name_layout).performClick();
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }
}
