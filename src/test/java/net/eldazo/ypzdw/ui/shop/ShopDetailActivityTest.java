/*
 * Robolectric tests drive the shop detail screen against a mall server that is started and logged
 * into as buyer01 before each test, then stopped after it. The private helpers walk from home to
 * the shop list, the first shop, or the seller of the first favourite. Each helper waits until a
 * known row has rendered before it returns, so every test begins on a loaded screen. Several tests
 * also change the server mid-run (they remove a shop, stop the server or replace a handler) to
 * reach the failure paths.
 */
package net.eldazo.ypzdw.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.category.CategoryActivity;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivityTest;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {
    /**
     * The server for the current test; tests also read and change its store directly to check or
     * alter what the app sees.
     */
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        // Logging in takes the server just started, so it must come after startMall.
        Host.logIn(mall, "buyer01");
    }

    @After
    public void tearDown() {
        // Stops the server from setUp, so the next test starts with a fresh one.
        mall.stop();
    }

    /** Home, then the button that leads on. */
    private static Activity fromHome(int button) throws Exception {
        // Shared with ShopProductActivityTest's setUp, so both reach home the same way.
        return FromHome.open(button);
    }

    /** The shop list from home, once its rows are in. */
    private static Activity shopList() throws Exception {
        Activity shops = fromHome(R.id.main_business);
        // The assert message is the awaited text itself, so a failure names the row that never
        // appeared.
        assertTrue("康源医药", Host.shows(shops, "康源医药"));
        return shops;
    }

    /** The first shop of the list, once its recommended goods are in. */
    private static Activity firstShop() throws Exception {
        Activity shops = shopList();
        ((RecyclerView) shops.findViewById(R.id.layout_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The screen started by the row click; 10000 is the wait limit these tests use for each
        // step.
        Activity shop = Host.next(shops, 10000);
        assertTrue("复方氨酚烷胺片", Host.shows(shop, "复方氨酚烷胺片"));
        return shop;
    }

    /** Whether a loading spinner shows. */
    public static boolean spinning(View view) {
        // isShown is false when the view or any ancestor is not visible, so a ProgressBar inside a
        // GONE layout does not count as spinning.
        if (!view.isShown())
            return false;
        if (view instanceof ProgressBar)
            return true;
        // Depth-first search of the tree that stops at the first shown ProgressBar; for example,
        // decor view, then content, then a visible ProgressBar gives true.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i)))
                    return true;
            }
        }
        return false;
    }

    @Test
    public void aShopShowsItsHeaderPromotionsAndRecommendedGoods() throws Exception {
        Activity shop = firstShop();
        // The promotion line is awaited on its own first, so the containsAll check below reads a
        // screen whose promotions are already in.
        assertTrue("1. 满500减30", Host.shows(shop, "1. 满500减30"));
        assertTrue(Host.texts(shop).containsAll(Arrays.asList("康源医药", "（广州康源医药有限公司）", "统一物流", "¥ 100.00",
                "1. 满500减30", "结束时间：2027-03-31 23:59", "2. 感冒灵特价促销", "感冒灵颗粒", "10g*9袋/盒", "¥ 12.50")));
        // Once everything has loaded, no spinner may remain anywhere in the window.
        assertFalse(spinning(shop.getWindow().getDecorView()));

        // The recommended goods of 康源 are its offers of recommended varieties, best sellers first.
        RecyclerView recommended = (RecyclerView) shop.findViewById(R.id.layout_recycler);
        // The first shop has six recommended offers.
        assertEquals(6, recommended.getAdapter().getItemCount());
        // Position 1 is the second best seller; its offer id is 3001.
        recommended.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records the started Intent instead of launching it, so its target and extras
        // can be checked.
        Intent goods = shadowOf(shop).getNextStartedActivity();
        assertEquals(GoodsBusDetailActivity.class.getName(), goods.getComponent().getClassName());
        // 0 is the default, so a missing goodsid extra fails here rather than passing unnoticed.
        assertEquals(3001, goods.getIntExtra("goodsid", 0));
    }

    @Test
    public void collectingAShopTwiceIsRefusedTheSecondTime() throws Exception {
        Activity shop = firstShop();
        // The first shop has id 2001; buyer01 already has 2002 collected, so the new id is added
        // after it.
        shop.findViewById(R.id.detail_collect).performClick();
        assertTrue("收藏成功", Host.toast("收藏成功"));
        assertEquals(Arrays.asList(2002, 2001), mall.account("buyer01").shopcollects);
        shop.findViewById(R.id.detail_collect).performClick();
        assertTrue("您已收藏过该店铺", Host.toast("您已收藏过该店铺"));
        // The second tap must leave the list as it was, without a duplicate 2001.
        assertEquals(Arrays.asList(2002, 2001), mall.account("buyer01").shopcollects);
    }

    /** A favourite's goods page has its seller's row; shop_detail opens that shop by its id. */
    private static Activity sellerOfFirstFavourite(MallServer mall) throws Exception {
        Activity collect = fromHome(R.id.main_collect);
        assertTrue("板蓝根颗粒", Host.shows(collect, "板蓝根颗粒"));
        ((RecyclerView) collect.findViewById(R.id.layout_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The goods page of the first favourite, whose seller row names the first shop.
        Activity goods = Host.next(collect, 10000);
        assertTrue("康源医药", Host.shows(goods, "康源医药"));
        return goods;
    }

    @Test
    public void theSellersShopOpensFromAGoodsPage() throws Exception {
        Activity goods = sellerOfFirstFavourite(mall);
        goods.findViewById(R.id.shop_detail).performClick();
        Activity shop = Host.next(goods, 10000);
        // Opening from a goods page must land on this exact activity class.
        assertEquals(ShopDetailActivity.class, shop.getClass());
        assertTrue("复方氨酚烷胺片", Host.shows(shop, "复方氨酚烷胺片"));
        assertTrue("1. 满500减30", Host.shows(shop, "1. 满500减30"));
        assertTrue(Host.texts(shop).containsAll(Arrays.asList("康源医药", "1. 满500减30")));
    }

    @Test
    public void aShopThatFailsToLoadStopsItsSpinner() throws Exception {
        Activity goods = sellerOfFirstFavourite(mall);
        // The shop is removed after the goods page has rendered its seller but before the tap, so
        // only the shop request fails; the JSON is kept so it can be restored.
        JSONObject kangyuan = mall.store().shops.remove(2001);
        goods.findViewById(R.id.shop_detail).performClick();
        Activity shop = Host.next(goods, 10000);
        assertTrue("店铺不存在", Host.toast("店铺不存在"));
        // After the failure toast, no spinner may be left running.
        assertFalse(spinning(shop.getWindow().getDecorView()));

        // Restored so that the shop list loads normally for the offline case that follows.
        mall.store().shops.put(2001, kangyuan);
        Activity shops = fromHome(R.id.main_business);
        // Waiting for a row lower in the list ensures the list has fully loaded before the server
        // goes away.
        assertTrue("杭城药业", Host.shows(shops, "杭城药业"));
        // Stopping the server after the list loaded but before the tap leaves the shop's own
        // requests with nothing to answer them.
        mall.stop();
        ((RecyclerView) shops.findViewById(R.id.layout_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        final Activity offline = Host.next(shops, 10000);
        // The connection failure arrives at no fixed time, so the test polls until the spinner is
        // gone.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinning(offline.getWindow().getDecorView());
            }
        }, 10000));
    }

    @Test
    public void aShopAnsweredWithNoRowsStopsItsSpinner() throws Exception {
        // The shop info call is answered with GoodsBusDetailActivityTest.NONE, a reply carrying no
        // rows.
        mall.put("/store/rest", "ypzdw.store.info", true, GoodsBusDetailActivityTest.NONE);
        // The screen is built directly with a shopId extra, which skips the walk from home.
        Activity shop = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("shopId", 2001)).setup().get();
        // An answer with no rows is reported with the same toast as a network failure.
        assertTrue(Host.toast("请检查网络"));
        assertFalse(spinning(shop.getWindow().getDecorView()));
    }

    @Test
    public void theOverflowMenuOfTheShopScreensLeadsHomeToCategoriesAndToTheProfile() throws Exception {
        Activity shop = firstShop();
        // The more button opens the shop's product screen, which carries the same overflow menu.
        shop.findViewById(R.id.detail_more).performClick();
        Activity products = Host.next(shop, 10000);
        for (Activity screen : new Activity[]{shop, products}) {
            // Three items each time: for each one the menu is reopened, because clicking an item
            // closes the popup.
            for (int item = 0; item < 3; item++) {
                screen.findViewById(R.id.more_fuc).performClick();
                // The popup is looked up through the application shadow; it is not part of the
                // activity's view tree.
                ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                        .getContentView().findViewById(R.id.more_fuc_lv);
                menu.performItemClick(menu.getChildAt(item), item, item);
                Intent next = shadowOf(screen).getNextStartedActivity();
                // Item 0 leads to MainActivity, item 1 to CategoryActivity, and item 2 to
                // MainActivity.
                assertEquals(item == 1 ? CategoryActivity.class.getName() : MainActivity.class.getName(), next.getComponent().getClassName());
                // CLEAR_TOP is set for items 0 and 2, which return home, but not for item 1, the
                // categories.
                assertEquals(item != 1, (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
                // Only item 2 carries main_click 2, which picks a tab of the main screen; items 0
                // and 1 have no such extra, so the default -1 is read.
                assertEquals(item == 2 ? 2 : -1, next.getIntExtra("main_click", -1));
            }
        }
    }
}
