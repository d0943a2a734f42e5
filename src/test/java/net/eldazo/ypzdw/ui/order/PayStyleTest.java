/*
 * Drives the payment screen reached from an order submission and checks each payment choice
 * against the mall server's account and order records. setUp builds a cart, settles it and clicks
 * pay, which opens a pay screen showing ¥258.00. The seeded orders are cleared first, so order()
 * returns the order this checkout just created. Each test then clicks the screen's choices and
 * compares the toast, the next started activity, and the balance, red packet and order status that
 * the server holds.
 */
package net.eldazo.ypzdw.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.mall.Store;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.CouponUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.cart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying the orders of a checkout, against the account's balance and bills in the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PayStyleTest {
    private MallServer mall;
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        // Without the seeded orders: the new ones are the only ones.
        mall.store().orders.clear();
        // CouponUtil is a process-wide instance reached through getInstance, so it is cleared
        // before the checkout is built.
        CouponUtil.getInstance().clear();
        // 康源 248 of goods under its free post of 300: 258 to pay, 208 of it beyond the red packet.
        cart(mall, 3025, 1, 3010, 2);
        Activity submit = OrderSubmitFragmentTest.settle("康源医药(广州康源医药有限公司)");
        submit.findViewById(R.id.order_submit_pay_submit).performClick();
        // Host.next gives the activity that the submit click started, which is the pay screen.
        pay = Host.next(submit, 10000);
        assertTrue("¥258.00", Host.shows(pay, "¥258.00"));
    }

    @After
    public void tearDown() {
        mall.stop();
        // The app's crash handler of this sandbox must not take part in later tests' crashes.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Only the order made in setUp is in the store, because the seeded ones were cleared, so index
     * 0 is always that order.
     */
    private JSONObject order() {
        return mall.store().orders.get(0);
    }

    @Test
    public void theBalanceAndRedPacketPayTheOrderUnlessTheyFallShort() throws Exception {
        assertTrue(Host.texts(pay).contains("¥5000.00"));
        assertTrue(Host.texts(pay).contains("¥50.00"));
        // No payment style is checked yet, so paying is refused with a tip and nothing is sent.
        pay.findViewById(R.id.pay_style_sure_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        Store.Account account = mall.account("buyer01");
        // A balance of 100 is below the 208 that the balance has to cover, so this payment must
        // fail.
        account.balance = 100;
        // The screen is rebuilt from the same intent so that it loads the changed balance from the
        // server again.
        pay = org.robolectric.Robolectric.buildActivity(PayStyle.class, pay.getIntent()).setup().get();
        assertTrue("¥100.00", Host.shows(pay, "¥100.00"));
        pay.findViewById(R.id.pay_style_account_price_check).performClick();
        pay.findViewById(R.id.pay_style_sure_pay).performClick();
        assertEquals("支付余额不足", ShadowToast.getTextOfLatestToast());

        account.balance = 5000;
        pay = org.robolectric.Robolectric.buildActivity(PayStyle.class, pay.getIntent()).setup().get();
        assertTrue("¥5000.00", Host.shows(pay, "¥5000.00"));
        pay.findViewById(R.id.pay_style_account_price_check).performClick();
        pay.findViewById(R.id.pay_style_sure_pay).performClick();
        assertTrue("支付成功", Host.toast("支付成功"));
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The 50 red packet is used up in full, leaving 0, and the balance pays the remaining 208:
        // 5000 − 208 = 4792.
        assertEquals(0, account.redpacket, 0.001);
        assertEquals(4792, account.balance, 0.001);
        // The paid order moves to status 2, while the unpaid orders in the other tests stay at 1.
        assertEquals(2, order().getIntValue("orderstatus"));
        assertEquals(50, order().getDoubleValue("redpacketprice"), 0.001);
    }

    @Test
    public void alipayAndUnionPayLeaveTheBillUnpaid() throws Exception {
        // Alipay answers with a failure toast and starts no further screen.
        pay.findViewById(R.id.pay_style_zhifubao).performClick();
        pay.findViewById(R.id.pay_style_sure_pay).performClick();
        assertTrue("支付失败", Host.toast("支付失败"));

        pay.findViewById(R.id.pay_style_yinlian).performClick();
        pay.findViewById(R.id.pay_style_sure_pay).performClick();
        // Union pay opens PayNongHang, whose WebView has to load a page under the mall server's
        // address.
        Activity bank = Host.next(pay, 10000);
        assertEquals(PayNongHang.class, bank.getClass());
        String url = shadowOf((WebView) bank.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(mall.url() + "/"));
        // Backing out of the bank page counts as not paid: the screen finishes, and neither the
        // order status nor the balance changes.
        bank.findViewById(R.id.title_back).performClick();
        assertTrue("未支付", Host.toast("未支付"));
        assertTrue(bank.isFinishing());
        assertEquals(1, order().getIntValue("orderstatus"));
        assertEquals(5000, mall.account("buyer01").balance, 0.001);
    }

    @Test
    public void offlinePaymentShowsTheBankDetails() throws Exception {
        // The offline choice shows the bank details on the pay screen itself, before pay is
        // tapped.
        pay.findViewById(R.id.pay_style_line_payment).performClick();
        assertTrue(Host.texts(pay).contains("中国农业银行广州天河支行"));
        pay.findViewById(R.id.pay_style_sure_pay).performClick();
        assertEquals("请向以下账户转账，并在附言中注明订单号，款项到账后订单即进入出库。", ShadowToast.getTextOfLatestToast());
        // The order list opens, but the order stays at status 1 because no payment has been
        // recorded.
        assertEquals(OrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, order().getIntValue("orderstatus"));
    }
}
