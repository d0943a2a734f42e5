/*
 * Tests the shop's product grid, reached from home through the shop list, the first shop and its
 * more button; setUp also waits for the first load, sorted by sales. showsFirst polls until the
 * first two grid cells carry the given names, and tap clicks a tab and then waits in the same way.
 * The tests cover the three sort tabs and their reversal on a second tap, dropping a page that
 * answers an outdated order, and paging through the footer.
 */
package net.eldazo.ypzdw.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.tool.widget.ViewLoad;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopProductActivityTest {
    private MallServer mall;
    /**
     * The product screen and its grid, set in setUp and read by the helpers.
     */
    private Activity products;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        final Activity shops = FromHome.open(R.id.main_business);
        assertTrue(Host.shows(shops, "康源医药"));
        ((RecyclerView) shops.findViewById(R.id.layout_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity shop = Host.next(shops, 10000);
        shop.findViewById(R.id.detail_more).performClick();
        products = Host.next(shop, 10000);
        grid = (GridView) products.findViewById(R.id.gridview);
        // The first load is by sales, ascending.
        showsFirst("电子血压计", "头孢克肟分散片");
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private void showsFirst(final String first, final String second) throws Exception {
        assertTrue(first + ", " + second, Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count guard makes sure that name(1) has a cell to read before it runs.
                return grid.getChildCount() > 1 && name(0).equals(first) && name(1).equals(second);
            }
        }, 10000));
    }

    private String name(int child) {
        // getChildAt gives laid-out cells, so child 0 is the first row shown, not necessarily
        // adapter position 0.
        return ((TextView) grid.getChildAt(child).findViewById(R.id.detail_product_name)).getText().toString();
    }

    private void tap(int tab, String first, String second) throws Exception {
        products.findViewById(tab).performClick();
        showsFirst(first, second);
    }

    @Test
    public void theThreeTabsSortBySalesPriceAndTimeAndFlipOnASecondTap() throws Exception {
        // The first tap on the sales tab reverses the initial ascending order.
        tap(R.id.radio_os, "维生素C片", "复方氨酚烷胺片");
        // Index 2 of the compound drawables is the right-hand one, where the tab shows its
        // direction arrow.
        Drawable arrow = ((RadioButton) products.findViewById(R.id.radio_os)).getCompoundDrawables()[2];
        assertEquals(R.mipmap.ic_down, shadowOf(arrow).getCreatedFromResId());
        // Price and time each give one order on the first tap and the reverse order on the second.
        tap(R.id.radio_op, "维生素C片", "氨咖黄敏胶囊");
        tap(R.id.radio_op, "电子血压计", "感冒清热颗粒");
        tap(R.id.radio_oa, "维生素C片", "氨咖黄敏胶囊");
        tap(R.id.radio_oa, "连花清瘟胶囊", "感冒清热颗粒");

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent goods = shadowOf(products).getNextStartedActivity();
        assertEquals(GoodsBusDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(3019, goods.getIntExtra("goodsid", 0));
        // The shop's uid 2001 is passed along with the goods id as a serializable extra.
        assertEquals(2001, ((Shop) goods.getSerializableExtra("shop")).uid);
    }

    @Test
    public void aNextPageThatComesAfterTheOrderChangedIsDropped() throws Exception {
        ViewLoad load = (ViewLoad) products.findViewById(R.id.gird_load);
        // The last child of the ViewLoad is the footer; tapping it asks for page two of the sales
        // order, and the order then changes before that page answers.
        load.getChildAt(load.getChildCount() - 1).performClick();
        products.findViewById(R.id.radio_os).performClick();
        // Both answers wait for the main thread, the old order's second page first.
        Thread.sleep(1000);
        showsFirst("维生素C片", "复方氨酚烷胺片");
        // 10 rows is one page of the new order only; the late second page of the old order was not
        // appended.
        assertEquals(10, grid.getAdapter().getCount());
    }

    @Test
    public void theFooterLoadsTheNextPageUntilOneComesBackEmpty() throws Exception {
        ViewLoad load = (ViewLoad) products.findViewById(R.id.gird_load);
        final View footer = load.getChildAt(load.getChildCount() - 1);
        footer.performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 13 rows is a full first page of 10 plus 3 more; the footer label returning to
                // its idle text shows that the load has finished.
                return grid.getAdapter().getCount() == 13 && "点击加载更多".equals(((TextView) footer).getText().toString());
            }
        }, 10000));
        // A third request comes back empty, so the toast appears, the count stays at 13, and the
        // footer keeps the no-more text.
        footer.performClick();
        assertTrue(Host.toast("无更多数据"));
        assertEquals(13, grid.getAdapter().getCount());
        assertEquals("无更多数据", ((TextView) footer).getText().toString());
    }
}
