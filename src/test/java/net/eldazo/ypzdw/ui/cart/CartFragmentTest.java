/*
 * Drives MainActivity's cart tab against buyer01's cart in a MallServer started for each test.
 * cart writes cart lines straight into the account, openCart builds main and waits for a given
 * text, and text, find and inRow locate views by the text they show. Tests tap selection boxes,
 * count controls and the delete and settle buttons, then compare the totals shown, the toasts and
 * the server's cart lines.
 */
package net.eldazo.ypzdw.ui.cart;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.CouponUtil;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart tab against the account's cart lines in the mall stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartFragmentTest {
    private MallServer mall;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        // No coupon chosen at an earlier checkout: the settlement's totals are the cart's own.
        CouponUtil.getInstance().clear();
    }

    @After
    public void tearDown() {
        mall.stop();
        // The app's crash handler of this sandbox must not take part in later tests' crashes.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Puts lines {goodsid, buynum, ...} in buyer01's cart, as cart.add leaves them. */
    public static void cart(MallServer mall, int... lines) {
        // Lines go straight into the server's list, so the app sees them only on its next cart
        // request. Tests index the lines by this order. JSONObject(true) keeps the keys in
        // insertion order.
        List<JSONObject> cart = mall.account("buyer01").cart;
        for (int i = 0; i < lines.length; i += 2)
            cart.add(new JSONObject(true).fluentPut("goodsid", lines[i]).fluentPut("buynum", lines[i + 1]));
    }

    /** Main, then the cart tab, until the cart's answer shows. */
    public static Activity openCart(final String shown) throws Exception {
        // Each call builds a new MainActivity, so calling it again reloads the cart from the
        // server.
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_cart).performClick();
        assertTrue(Host.shows(main, shown));
        return main;
    }

    /** The shown view with this text. */
    public static TextView text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first: returns the first shown TextView whose whole text equals the given one, or
     * null.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The view with this id in the list row that shows the text. */
    public static View inRow(Activity activity, String text, int id) {
        // Walks up from the text's view until an ancestor contains the id, so the nearest
        // enclosing row or shop header supplies the view.
        View view = text(activity, text);
        ViewParent parent = view.getParent();
        while (((View) parent).findViewById(id) == null)
            parent = parent.getParent();
        return ((View) parent).findViewById(id);
    }

    @Test
    public void theCartShowsEachShopsGroupAndTheEmptyView() throws Exception {
        // With no cart lines, the empty view appears once the tab's answer arrives.
        final Activity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        empty.findViewById(R.id.radio_cart).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.findViewById(R.id.empty_view).isShown();
            }
        }, 10000));

        cart(mall, 3001, 10, 3010, 5, 3005, 10, 3003, 2);
        main = openCart("康源医药(广州康源医药有限公司)");
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("杭城药业(杭州杭城药业有限公司)"));
        assertTrue(texts.contains("北方医药(石家庄北方医药有限公司)"));
        assertTrue(texts.contains("暂停营业"));
        assertTrue(texts.contains("¥ 8.8"));
        assertTrue(texts.contains("购满500.0立减30.0;"));
        // Nothing is selected when the cart loads, so a zero total is shown.
        assertTrue(texts.contains("¥0.0"));
        assertFalse(main.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void selectingGoodsAndShopsRecomputesTheTotalsOnTheDevice() throws Exception {
        cart(mall, 3001, 10, 3010, 5, 3005, 10, 3003, 2);
        main = openCart("康源医药(广州康源医药有限公司)");
        // The shop header's box selects every line of that shop.
        inRow(main, "康源医药(广州康源医药有限公司)", R.id.select_img).performClick();
        // 康源: 10 at the flash-sale price 8.8 and 5 at 16.5 under the free-post 300, so postage 10.
        assertTrue("¥180.5", Host.shows(main, "¥180.5"));
        assertTrue(Host.texts(main).contains("¥180.5(邮费:¥10.0)"));
        // All: 杭城 is short of its 200 minimum and stays out of the pay bar.
        main.findViewById(R.id.to_pay_area).findViewById(R.id.select_img).performClick();
        assertTrue("¥146.0", Host.shows(main, "¥146.0"));
        assertTrue(Host.texts(main).contains("¥180.5"));
        // The shortfall is the minimum less 杭城's selected amount: 200 − 146.00 = 54.00.
        assertTrue(Host.texts(main).toString(), Host.texts(main).contains("最低发货金额¥200,还差¥54.00"));
        // Deselecting 布洛芬, the 5 at 16.5, leaves 88 + 10 postage = 98.0.
        inRow(main, "布洛芬缓释胶囊", R.id.select_img).performClick();
        assertTrue("¥98.0(邮费:¥10.0)", Host.shows(main, "¥98.0(邮费:¥10.0)"));
        inRow(main, "北方医药(石家庄北方医药有限公司)", R.id.select_img).performClick();
        // The toast is read at once, without idling, so it must be raised by the tap itself.
        assertEquals("该商家暂停营业啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusAndTheTypedCountChangeTheLineWithinItsBounds() throws Exception {
        cart(mall, 3004, 4, 3010, 5, 3001, 20);
        main = openCart("板蓝根颗粒");
        ((android.view.ViewGroup) inRow(main, "感冒灵颗粒", R.id.countview)).getChildAt(2).performClick();
        assertTrue(Host.toast("超过特价限购数量，商品将以原价计算"));
        View count = inRow(main, "板蓝根颗粒", R.id.countview);
        ((android.view.ViewGroup) count).getChildAt(2).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.account("buyer01").cart.get(0).getIntValue("buynum") == 6;
            }
        }, 10000));

        // Typed above the stock of 400 (200 packs of 2): the count is held at the maximum.
        ((android.view.ViewGroup) inRow(main, "板蓝根颗粒", R.id.countview)).getChildAt(1).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.count_et)).setText("999");
        // The dialog clamps the typed 999 to 200 packs at once, and confirming stores 400 units.
        assertEquals("200", ((TextView) dialog.findViewById(R.id.count_et)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.account("buyer01").cart.get(0).getIntValue("buynum") == 400;
            }
        }, 10000));

        // The stock fell since the cart loaded: the stand-in refuses more than it holds.
        mall.store().goods.get(3010).put("inventory", 5);
        ((android.view.ViewGroup) inRow(main, "布洛芬缓释胶囊", R.id.countview)).getChildAt(2).performClick();
        assertTrue(Host.toast("商品数量修改失败"));
        assertEquals(5, mall.account("buyer01").cart.get(1).getIntValue("buynum"));
    }

    @Test
    public void markedLinesAreDeletedAndAllMarkedClearsTheCart() throws Exception {
        cart(mall, 3001, 10, 3010, 5, 3005, 10);
        main = openCart("康源医药(广州康源医药有限公司)");
        // title_right switches the tab to deleting. Deleting with nothing marked only raises a
        // toast.
        main.findViewById(R.id.title_right).performClick();
        main.findViewById(R.id.del_product).performClick();
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast());
        // Waits until the line is shown, since inRow needs a shown text.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, "布洛芬缓释胶囊") != null;
            }
        }, 5000);
        inRow(main, "布洛芬缓释胶囊", R.id.select_img).performClick();
        main.findViewById(R.id.del_product).performClick();
        assertTrue(Host.toast("删除成功"));
        assertEquals(2, mall.account("buyer01").cart.size());
        assertFalse(Host.texts(main).contains("布洛芬缓释胶囊"));

        // The delete bar's select-all marks every line. Deleting them empties the server's cart
        // and brings back the empty view.
        main.findViewById(R.id.del_select_img).performClick();
        main.findViewById(R.id.del_product).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.empty_view).isShown();
            }
        }, 10000));
        assertTrue(mall.account("buyer01").cart.isEmpty());
        // With no lines left, the pay bar's select-all only raises a toast.
        main.findViewById(R.id.to_pay_area).findViewById(R.id.select_img).performClick();
        assertEquals("当前没有商品哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specialPricesShopEventsAndPostageAddUpAsTheSettlementDoes() throws Exception {
        cart(mall, 3010, 5, 3001, 10, 3025, 2, 3022, 130, 3008, 10, 3027, 4);
        main = openCart("康源医药(广州康源医药有限公司)");
        main.findViewById(R.id.to_pay_area).findViewById(R.id.select_img).performClick();
        // 康源: 82.5 + 10 at the flash-sale 8.8 + 430 = 600.5, less 30 from 满500减30.
        // 杭城: 1027 + 148 (its flash sale is out of stock) = 1175 reaches 满1000享95折: 1116.25.
        // 华南: 100 under its free post of 200, so postage 8.
        assertTrue("¥1794.75", Host.shows(main, "¥1794.75"));
        // The shop totals add up to the pay bar: 570.5 + 1116.25 + 108.0 = 1794.75.
        assertTrue("¥570.5", Host.shows(main, "¥570.5"));
        assertTrue("¥1116.25", Host.shows(main, "¥1116.25"));
        assertTrue("¥108.0(邮费:¥8.0)", Host.shows(main, "¥108.0(邮费:¥8.0)"));
        // Settling opens the order form, whose total must match the cart's own sum.
        main.findViewById(R.id.clearing_cart).performClick();
        Activity submit = Host.next(main, 10000);
        assertTrue("总计：¥1794.75", Host.shows(submit, "总计：¥1794.75"));

        // 3008 at its flash-sale price without a quota: 1027 alone still reaches the 95折.
        mall.store().flashsales.get(0).getJSONArray("items").getJSONObject(1).fluentPut("limitnum", 0).put("activityinventory", -1);
        // Dropping the first three lines leaves 杭城's two lines and 华南's, and openCart builds a new
        // main to load them.
        mall.account("buyer01").cart.subList(0, 3).clear();
        main = openCart("杭城药业(杭州杭城药业有限公司)");
        main.findViewById(R.id.to_pay_area).findViewById(R.id.select_img).performClick();
        assertTrue("¥1212.65", Host.shows(main, "¥1212.65"));
    }

    /** A controlled line at its original price (its flash sale has no stock) keeps that price beside a discount that leaves controlled goods out. */
    @Test
    public void aControlledLineOutsideItsSpecialPriceIsCountedInFull() throws Exception {
        // Marks 3008 as controlled in the server's catalogue before the cart loads.
        mall.store().goods.get(3008).put("iscontrol", 1);
        cart(mall, 3022, 130, 3008, 10);
        main = openCart("杭城药业(杭州杭城药业有限公司)");
        main.findViewById(R.id.to_pay_area).findViewById(R.id.select_img).performClick();
        // 1027 reaches 满1000享95折, which leaves out the controlled 148: 975.65 + 148.
        assertTrue("¥1123.65", Host.shows(main, "¥1123.65"));
        main.findViewById(R.id.clearing_cart).performClick();
        assertTrue("总计：¥1123.65", Host.shows(Host.next(main, 10000), "总计：¥1123.65"));
    }

    @Test
    public void settlingIsRefusedUnderTheMinimumOrWhenTheStandInRefuses() throws Exception {
        cart(mall, 3010, 2, 3005, 20);
        main = openCart("康源医药(广州康源医药有限公司)");
        inRow(main, "康源医药(广州康源医药有限公司)", R.id.select_img).performClick();
        main.findViewById(R.id.clearing_cart).performClick();
        // With only 康源's 布洛芬 selected, settling is refused with the toast for nothing selected or
        // an amount under the minimum.
        assertEquals("未选中任何商品或未达到最低发货金额", ShadowToast.getTextOfLatestToast());

        inRow(main, "杭城药业(杭州杭城药业有限公司)", R.id.select_img).performClick();
        // The stock is lowered after the cart loaded, so only the server's check on settling
        // catches it, and no activity starts.
        mall.store().goods.get(3005).put("inventory", 10);
        main.findViewById(R.id.clearing_cart).performClick();
        assertTrue(Host.toast("板蓝根颗粒库存不足"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }
}
