/*
 * Opens the favourites screen from the home tab for buyer01 and checks its product and shop tabs
 * against the mall's account lists. These checks cover paging by a tappable footer, adding a
 * product to the cart, opening a shop, and deleting checked rows in edit mode. Each tab is a
 * fragment, and tab() finds views inside whichever fragment is visible, so lookups follow the
 * radio buttons. Tests change the account's favorites or shopcollects before fromHome() so that
 * the first request already sees them.
 */
package net.eldazo.ypzdw.ui.collect;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.tool.widget.ViewLoad;
import net.eldazo.ypzdw.ui.shop.FromHome;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
    private MallServer mall;
    private Activity collect;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private void fromHome() throws Exception {
        collect = FromHome.open(R.id.main_collect);
    }

    /** The view of the tab on show. */
    private View tab(int id) {
        // Returns the view from the first visible fragment, or null when none is visible. The
        // lookups that follow would then throw.
        for (Fragment fragment : ((FragmentActivity) collect).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible())
                return fragment.getView().findViewById(id);
        }
        return null;
    }

    private View row(int position) {
        // Idling first lets the RecyclerView lay out, because findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) tab(R.id.layout_recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles until the shown tab's list holds one row, for at most 10 s; tells whether it did. */
    private boolean oneRowLeft() throws Exception {
        return Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) tab(R.id.layout_recycler)).getAdapter().getItemCount() == 1;
            }
        }, 10000);
    }

    @Test
    public void favouriteProductsAreListedNewestFirstAndOneGoesToTheCartAtItsLeast() throws Exception {
        fromHome();
        assertTrue("板蓝根颗粒", Host.shows(collect, "板蓝根颗粒"));
        assertTrue(Host.texts(collect).containsAll(Arrays.asList("商品收藏", "店铺收藏", "¥ 15.00", "感冒灵颗粒", "¥ 12.50")));
        // Newest first: 板蓝根颗粒 is at row 0 ahead of 感冒灵颗粒.
        assertEquals("板蓝根颗粒", ((TextView) row(0).findViewById(R.id.collect_product_name)).getText().toString());
        row(0).findViewById(R.id.collect_shop).performClick();
        assertTrue("加入成功", Host.toast("加入成功"));
        JSONObject line = mall.account("buyer01").cart.get(0);
        assertEquals(3004, line.getIntValue("goodsid"));
        // The product goes to the cart with buynum 2, not 1.
        assertEquals(2, line.getIntValue("buynum"));
    }

    @Test
    public void favouriteProductsPageUntilAnEmptyPage() throws Exception {
        // Ten more ids join the account's existing two, which makes twelve. That is one page of
        // ten, one of two, and then an empty page.
        for (int goodsid = 3005; goodsid <= 3014; goodsid++)
            mall.account("buyer01").favorites.add(goodsid);
        fromHome();
        final RecyclerView list = (RecyclerView) tab(R.id.layout_recycler);
        ViewLoad load = (ViewLoad) tab(R.id.view_load);
        final TextView footer = (TextView) load.getChildAt(load.getChildCount() - 1);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10;
            }
        }, 10000));
        // The footer's tap loads the next page. After the page of two it still reads 点击加载更多, and
        // only the empty third page turns it to 无更多数据.
        footer.performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 12 && "点击加载更多".equals(footer.getText().toString());
            }
        }, 10000));
        footer.performClick();
        assertTrue("无更多数据", Host.toast("无更多数据"));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("无更多数据", footer.getText().toString());
    }

    @Test
    public void removingFavouriteProductsNeedsACheckAndRemovesExactlyTheChecked() throws Exception {
        mall.account("buyer01").favorites.add(3006);
        fromHome();
        assertTrue("复方氨酚烷胺片", Host.shows(collect, "复方氨酚烷胺片"));
        // other_text switches to edit mode and shows the delete button. A delete with nothing
        // checked only gives a toast.
        collect.findViewById(R.id.other_text).performClick();
        assertEquals(View.VISIBLE, tab(R.id.delete_collect).getVisibility());
        tab(R.id.delete_collect).performClick();
        assertEquals("请勾选删除商品", ShadowToast.getTextOfLatestToast());

        // A tap on a row in edit mode toggles its check. Rows 0 and 2 are checked, so row 1
        // remains.
        row(0).performClick();
        row(2).performClick();
        tab(R.id.delete_collect).performClick();
        assertTrue(oneRowLeft());
        assertEquals(Collections.singletonList(3004), mall.account("buyer01").favorites);
        // After the delete, the title button reads 编辑 again, so edit mode has to be entered again.
        assertEquals("编辑", ((TextView) collect.findViewById(R.id.other_text)).getText().toString());

        collect.findViewById(R.id.other_text).performClick();
        assertEquals(View.VISIBLE, tab(R.id.delete_collect).getVisibility());
        row(0).performClick();
        tab(R.id.delete_collect).performClick();
        assertTrue("暂无收藏商品", Host.shows(collect, "暂无收藏商品"));
        assertEquals(new ArrayList<Integer>(), mall.account("buyer01").favorites);
    }

    @Test
    public void favouriteShopsOpenTheirShopAndCheckedOnesAreRemoved() throws Exception {
        mall.account("buyer01").shopcollects.add(2004);
        fromHome();
        collect.findViewById(R.id.radio_shop).performClick();
        assertTrue("杭城药业", Host.shows(collect, "杭城药业"));
        assertTrue(Host.texts(collect).containsAll(Arrays.asList("华南器械", "（深圳华南医疗器械有限公司）", "统一物流",
                "（杭州杭城药业有限公司）", "自主物流")));
        // Outside edit mode, a tap on row 1 opens that shop. Row 1 is shop 2002.
        row(1).performClick();
        Intent shop = shadowOf(collect).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2002, shop.getIntExtra("shopId", 0));

        collect.findViewById(R.id.other_text).performClick();
        tab(R.id.delete_collect).performClick();
        assertEquals("请勾选删除店铺", ShadowToast.getTextOfLatestToast());
        row(0).performClick();
        tab(R.id.delete_collect).performClick();
        assertTrue(oneRowLeft());
        assertEquals(Collections.singletonList(2002), mall.account("buyer01").shopcollects);

        collect.findViewById(R.id.other_text).performClick();
        assertEquals(View.VISIBLE, tab(R.id.delete_collect).getVisibility());
        row(0).performClick();
        tab(R.id.delete_collect).performClick();
        assertTrue("暂无收藏店铺", Host.shows(collect, "暂无收藏店铺"));
        assertEquals(new ArrayList<Integer>(), mall.account("buyer01").shopcollects);
    }
}
