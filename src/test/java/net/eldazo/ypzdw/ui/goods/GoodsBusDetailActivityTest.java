/*
 * Robolectric tests of GoodsBusDetailActivity, the screen for one seller's offer of a product.
 * They run against a mall server that setUp starts and logs buyer01 into, and that tearDown stops.
 * Most tests reach the screen the way a user does, through open(row), which goes from home through
 * the variety's sellers list; others build it straight from an intent in goods(). Each test
 * changes the server's data or handlers before the screen is opened, because the screen asks for
 * its goods and shop while it starts. Checks read both the views and the server's account state,
 * so a pass shows the request really reached the server.
 */
package net.eldazo.ypzdw.ui.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.inRow;
import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.openCart;
import static net.eldazo.ypzdw.ui.category.CategoryActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static net.eldazo.ypzdw.ui.shop.ShopDetailActivityTest.spinning;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One seller's goods page, its cart dialog and the cart tab after it, collecting it, its menu. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBusDetailActivityTest {
    /** An answer of success with no rows. */
    public static final MallServer.Handler NONE = new MallServer.Handler() {
        @Override
        public Object handle(MallServer.Call call) {
            // The call is ignored, so every request routed here gets the same empty array; the
            // tests use this to see how a screen copes with an answer that has no rows.
            return new JSONArray();
        }
    };
    /**
     * A fresh server for each test; tests read mall.account("buyer01") to see what the screen
     * sent.
     */
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        // Log-in comes after the start because Host.logIn is handed the running server.
        Host.logIn(mall, "buyer01");
    }

    @After
    public void tearDown() {
        // Runs after failed tests too, so one failure does not leave a server running for the next
        // test.
        mall.stop();
    }

    /** Home, the first recommendation, then its seller in the given row. */
    private Activity open(int row) throws Exception {
        Activity sellers = GoodsDetailActivityTest.open();
        // Row indices follow the sellers list checked in GoodsDetailActivityTest.open: 1 is 康源医药
        // and 2 is 杭城药业, as the later assertions on shop names show.
        tapRow((ListView) sellers.findViewById(R.id.goods_detail_business_listview), row);
        return Host.next(sellers, 5000);
    }

    @Test
    public void theGoodsPageShowsTheSalePriceAndTheShopFetchedByUid() throws Exception {
        // 康源医药's offer is in the flash sale running now.
        Activity goods = open(1);
        // The screen's texts are the failure message, so a miss prints everything shown; 8.80 is
        // the sale price, shown next to 16.20 and 12.50.
        assertTrue(Host.texts(goods).toString(), Host.shows(goods, "商品详情", "感冒灵颗粒", "库存：500", "10g*9袋/盒", "国药准字Z00007007",
                "华润三九医药股份有限公司", "¥ 16.20", "¥ 8.80", "¥ 12.50", "康源医药", "（广州康源医药有限公司）", "统一物流"));
        // trim lets the comparison ignore whitespace around the intro text.
        assertEquals("感冒灵颗粒：请按说明书或遵医嘱使用。",
                ((TextView) goods.findViewById(R.id.goods_detail_intro)).getText().toString().trim());

        goods.findViewById(R.id.other_image).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 0 of the popup's list is the one that goes home.
        tapRow((ListView) menu.getContentView().findViewById(R.id.more_fuc_lv), 0);
        Intent home = shadowOf(goods).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // -1 is also the default, so this holds whether the intent carries no main_click extra or
        // carries -1.
        assertEquals(-1, home.getIntExtra("main_click", -1));
    }

    @Test
    public void theDialogAddsPacksToTheCartLineWithinTheStock() throws Exception {
        Activity goods = open(2);
        assertTrue(Host.shows(goods, "杭城药业", "¥ 13.20"));
        goods.findViewById(R.id.add_shop_car).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog opens at the least quantity, one pack, which shows both in the limit line and
        // in the count field.
        assertEquals("（最低1盒起购）", ((TextView) dialog.findViewById(R.id.shop_min_max)).getText().toString());
        EditText count = (EditText) dialog.findViewById(R.id.count_edit);
        assertEquals("1", count.getText().toString());
        // Plus turns 1 into 2, so the cart line below must hold 2.
        dialog.findViewById(R.id.count_plus).performClick();
        dialog.findViewById(R.id.add_shop_car).performClick();
        assertTrue("加入购物车成功", Host.toast("加入购物车成功"));
        assertFalse(dialog.isShowing());
        assertEquals(2, mall.account("buyer01").cart.get(0).getIntValue("buynum"));

        // The dialog and count variables still point to the first dialog's views, so the steps
        // below hold only when the screen shows that same dialog again.
        goods.findViewById(R.id.add_shop_car).performClick();
        count.setText("");
        dialog.findViewById(R.id.add_shop_car).performClick();
        // An empty count is refused with a prompt.
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
        count.setText("499");
        dialog.findViewById(R.id.add_shop_car).performClick();
        // The refused amount leaves the dialog open, so the count can be changed.
        assertTrue("库存不足", Host.toast("库存不足"));
        assertTrue(dialog.isShowing());
        count.setText("3");
        dialog.findViewById(R.id.add_shop_car).performClick();
        assertTrue("加入购物车成功", Host.toast("加入购物车成功"));
        assertEquals(1, mall.account("buyer01").cart.size());
        // Still one line: 2 + 3 = 5, so a second add of the same goods adds to the existing line
        // instead of making a new one.
        assertEquals(5, mall.account("buyer01").cart.get(0).getIntValue("buynum"));

        Activity main = openCart("感冒灵颗粒");
        // The count widget's child at index 1 holds the number the cart tab shows.
        assertEquals("5", ((TextView) ((ViewGroup) inRow(main, "感冒灵颗粒", R.id.countview)).getChildAt(1)).getText().toString());
    }

    @Test
    public void aSaleThatSetsNoLimitKeepsItsPriceInTheDialog() throws Exception {
        // flashsales.get(0) is the sale running now, the one that gives 康源医药's offer its 8.80.
        JSONArray items = mall.store().flashsales.get(0).getJSONArray("items");
        for (int i = 0; i < items.size(); i++)
            items.getJSONObject(i).put("limitnum", 0);
        Activity goods = open(1);
        assertTrue(Host.shows(goods, "康源医药", "¥ 8.80"));
        goods.findViewById(R.id.add_shop_car).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.count_edit)).setText("2");
        assertEquals("¥ 8.80", ((TextView) dialog.findViewById(R.id.shop_car_price)).getText().toString());
        // assertFalse on the latest toast only checks that the over-limit warning was not the last
        // one shown.
        assertFalse("超过特价限购数量，商品将以原价计算".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Activity goods() {
        // Goods 3001 from uid 2001 is opened without going through home; setup() runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(GoodsBusDetailActivity.class, new Intent().putExtra("goodsid", 3001).putExtra("uid", 2001)).setup().get();
    }

    @Test
    public void theShopRowTappedBeforeAnythingIsKnownOpensNothing() throws Exception {
        // Requests now go to port 1 on the local host instead of to the mall, so the screen's
        // goods and shop requests fail.
        API.url = "http://127.0.0.1:1";
        Activity offline = goods();
        offline.findViewById(R.id.shop_detail).performClick();
        // Nothing is started, because the shop is not known yet when the row is tapped.
        assertNull(shadowOf(offline).getNextStartedActivity());
        // The failed goods request is told here, not in the next test.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        }, 5000));
    }

    @Test
    public void aShopAnsweredWithNoRowsHidesTheShopRow() throws Exception {
        // Only the shop info answer is emptied; the goods answer stays real, so the product name
        // still appears.
        mall.put("/store/rest", "ypzdw.store.info", true, NONE);
        final Activity noShop = goods();
        assertTrue(Host.shows(noShop, "感冒灵颗粒"));
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shop row is gone once the empty shop answer is handled, and the next
                // assertion checks that this raised no failure toast.
                return noShop.findViewById(R.id.shop_detail).getVisibility() == View.GONE;
            }
        }, 10000));
        assertFalse("操作失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goodsAnsweredWithNoRowsStopLoading() throws Exception {
        // The goods detail request gets the empty answer, and the test passes once no spinner is
        // left in the window.
        mall.put("/goods/rest", "ypzdw.goods.detail", true, NONE);
        final Activity none = goods();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinning(none.getWindow().getDecorView());
            }
        }, 10000));
    }

    @Test
    public void collectingTwiceIsRefusedTheSecondTime() throws Exception {
        Activity goods = open(2);
        assertTrue(Host.shows(goods, "杭城药业"));
        // Collects goods 3002, the offer opened from row 2.
        goods.findViewById(R.id.goods_bus_collect).performClick();
        assertTrue("收藏成功", Host.toast("收藏成功"));
        assertTrue(mall.account("buyer01").favorites.contains(3002));
        goods.findViewById(R.id.goods_bus_collect).performClick();
        assertTrue("您已收藏过该商品", Host.toast("您已收藏过该商品"));
        // 3 counts 3002 once along with the account's other favorites, so the refused second tap
        // added nothing.
        assertEquals(3, mall.account("buyer01").favorites.size());
    }
}
