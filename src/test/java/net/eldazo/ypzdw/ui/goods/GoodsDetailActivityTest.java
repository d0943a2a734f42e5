/*
 * Robolectric tests of GoodsDetailActivity, the screen that lists every seller of one product
 * variety. The static open() is the path into it from home and is shared with
 * GoodsBusDetailActivityTest: it taps the first recommendation and asserts the whole sellers
 * screen, so both classes rest on the same seeded data. setUp starts the server, logs buyer01 in
 * and opens the screen, and the tests then act on the sellers field. The empty-answer test builds
 * its own screens from an intent instead.
 */
package net.eldazo.ypzdw.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.ui.category.CategoryActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static net.eldazo.ypzdw.ui.category.CategoryActivityTest.tapRow;
import static net.eldazo.ypzdw.ui.shop.ShopDetailActivityTest.spinning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A variety's sellers, reached from a home recommendation; quick add; the menu. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {
    private MallServer mall;
    /**
     * Set in setUp, so each test begins on the sellers screen with its three rows loaded.
     */
    private Activity sellers;

    /** Home, then the first recommendation (感冒灵颗粒, sold by three shops). */
    static Activity open() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the recommendation text makes sure the recycler has its items before
        // position 0 is looked up; findViewHolderForAdapterPosition gives null for a position that
        // is not laid out.
        assertTrue(Host.shows(main, "为您推荐", "感冒灵颗粒 10g*9袋/盒"));
        ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.reco_recycler))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity sellers = Host.next(main, 5000);
        assertEquals(GoodsDetailActivity.class, sellers.getClass());
        // The price range 12.00~13.20 runs from the lowest to the highest of the three offers
        // listed below it.
        assertTrue(Host.texts(sellers).toString(), Host.shows(sellers, "品种详情", "感冒灵颗粒", "10g*9袋/盒", "国药准字Z00007007",
                "华润三九医药股份有限公司", "¥ 12.00~13.20", "商家报价（3）", "北方医药", "（石家庄北方医药有限公司）", "¥ 12.00",
                "康源医药", "统一物流", "¥ 12.50", "杭城药业", "自主物流", "¥ 13.20"));
        return sellers;
    }

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        sellers = open();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    @Test
    public void aSellerRowAddsItsLeastQuantityOrOpensItsGoods() throws Exception {
        ListView rows = (ListView) sellers.findViewById(R.id.goods_detail_business_listview);
        // Row 1 is 康源医药; its cart button adds goods 3001 at a buynum of 1.
        rows.getChildAt(1).findViewById(R.id.shop_car).performClick();
        assertTrue("加入成功", Host.toast("加入成功"));
        assertEquals(1, mall.account("buyer01").cart.size());
        assertEquals(3001, mall.account("buyer01").cart.get(0).getIntValue("goodsid"));
        assertEquals(1, mall.account("buyer01").cart.get(0).getIntValue("buynum"));

        rows.getChildAt(0).findViewById(R.id.shop_car).performClick();
        // Row 0, 北方医药, is refused as paused, and the cart keeps its one line.
        assertTrue("此店铺暂停营业", Host.toast("此店铺暂停营业"));
        assertEquals(1, mall.account("buyer01").cart.size());

        // Tapping the body of row 2, rather than its cart button, opens the seller's goods screen
        // with that row's uid and goodsid.
        tapRow(rows, 2);
        Activity goods = Host.next(sellers, 5000);
        assertEquals(GoodsBusDetailActivity.class, goods.getClass());
        assertEquals(2002, goods.getIntent().getIntExtra("uid", -1));
        assertEquals(3002, goods.getIntent().getIntExtra("goodsid", -1));
    }

    @Test
    public void aVarietyOrItsSellersAnsweredWithNoRowsStopLoading() throws Exception {
        // Only the sellers list is emptied at first, so the screen built next still gets the
        // variety's detail.
        mall.put("/product/rest", "ypzdw.product.salers.list", true, GoodsBusDetailActivityTest.NONE);
        final Activity noSellers = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("specbindid", 1001)).setup().get();
        assertTrue(Host.shows(noSellers, "感冒灵颗粒", "¥ 12.00~13.20"));
        // The detail handler is swapped only after the first screen is built, so the first screen
        // meets only the empty sellers answer while the second meets both.
        mall.put("/product/rest", "ypzdw.product.detail", true, GoodsBusDetailActivityTest.NONE);
        final Activity none = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("specbindid", 1001)).setup().get();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both screens must stop spinning; afterwards the first must show no seller name,
                // and neither may leave a failure toast.
                return !spinning(noSellers.getWindow().getDecorView()) && !spinning(none.getWindow().getDecorView());
            }
        }, 10000));
        assertFalse(Host.texts(noSellers).contains("北方医药"));
        assertFalse("操作失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theMenuOpensTheCategories() throws Exception {
        sellers.findViewById(R.id.other_image).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 1 of the popup list opens the categories, and the popup closes after the tap.
        tapRow((ListView) menu.getContentView().findViewById(R.id.more_fuc_lv), 1);
        assertEquals(CategoryActivity.class.getName(), shadowOf(sellers).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!menu.isShowing());
    }
}
