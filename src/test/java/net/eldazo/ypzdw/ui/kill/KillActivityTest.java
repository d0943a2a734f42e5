/*
 * Robolectric tests of the flash-sale screen KillActivity, reached from home's kill_more button
 * through FromHome.open. Each sale in the server's flashsales becomes a time tab whose text tab()
 * rebuilds. Each tab's goods sit in a grid inside a fragment, which grid() finds by visibility and
 * waits on. The tests change sale times and items on the server before the screen opens, since the
 * screen reads them while loading. One test points API.url away and back to drive the grid's
 * load-more footer through a failure.
 */
package net.eldazo.ypzdw.ui.kill;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.tool.widget.ViewLoad;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;
import net.eldazo.ypzdw.ui.shop.FromHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KillActivityTest {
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

    private static Activity fromHome() throws Exception {
        return FromHome.open(R.id.kill_more);
    }

    private JSONObject sale(int index) {
        // Index 0 is the sale running now and 1 the sale starting later, as the tab checks below
        // show.
        return mall.store().flashsales.get(index);
    }

    /** The sale's tab text, as a person reads it. */
    private static String tab(JSONObject sale, String state) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // starttime and endtime are seconds, so they are multiplied by 1000 for Date; a sale from
        // 10:00 to 12:00 in the default time zone reads "10:00 - 12:00", then a new line and the
        // state.
        return time.format(new Date(sale.getLongValue("starttime") * 1000)) + " - "
                + time.format(new Date(sale.getLongValue("endtime") * 1000)) + "\n" + state;
    }

    /** The grid of the sale on show, once it holds the given number of items. */
    private static RecyclerView grid(final Activity kill, final int items) throws Exception {
        // A one-slot array lets the anonymous Callable set the grid that the method returns.
        final RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Fragment> fragments = ((FragmentActivity) kill).getSupportFragmentManager().getFragments();
                // A null fragment list is read as no fragments, and when several fragments are
                // visible the last one wins.
                for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
                    if (fragment.isVisible())
                        grid[0] = (RecyclerView) fragment.getView().findViewById(R.id.layout_recycler);
                }
                // The item count must match exactly, so a wait for 10 items fails while the grid
                // holds 3.
                return grid[0] != null && grid[0].getAdapter().getItemCount() == items;
            }
        }, 10000));
        return grid[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theSalesOfTheDayAreTabsByTimeWithTheirGoodsLimitsAndSoldOutTag() throws Exception {
        Activity kill = fromHome();
        // 3 is the running sale's item count.
        RecyclerView grid = grid(kill, 3);
        RadioButton running = (RadioButton) kill.findViewById(R.id.radio_activity1);
        RadioButton later = (RadioButton) kill.findViewById(R.id.radio_activity2);
        assertEquals(tab(sale(0), "抢购中"), running.getText().toString());
        assertEquals(tab(sale(1), "即将开始"), later.getText().toString());
        assertTrue(running.isChecked());

        View first = grid.getChildAt(0);
        // The size line carries the per-buyer limit in brackets, and the original price comes
        // after the sale price.
        assertEquals(Arrays.asList("感冒灵颗粒", "华润三九医药股份有限公司", "10g*9袋/盒(限20)", "¥ 8.80", "¥ 12.50"),
                Arrays.asList(text(first, R.id.kill_name), text(first, R.id.kill_company), text(first, R.id.kill_size),
                        text(first, R.id.kill_price), text(first, R.id.kill_org_price)));
        // The tag stays hidden on an item that has sale stock left.
        assertEquals(View.GONE, first.findViewById(R.id.kill_tag).getVisibility());
        // 连花清瘟胶囊 has no sale stock left.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.kill_tag).getVisibility());

        later.performClick();
        // The later tab holds 2 items, and the grid is looked up again because each tab has its
        // own fragment.
        grid = grid(kill, 2);
        assertEquals("感冒清热颗粒", text(grid.getChildAt(0), R.id.kill_name));
        grid.getChildAt(1).performClick();
        Intent goods = shadowOf(kill).getNextStartedActivity();
        assertEquals(GoodsBusDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The second item leads to goods 3024, sold by uid 2004.
        assertEquals(3024, goods.getIntExtra("goodsid", 0));
        assertEquals(2004, goods.getIntExtra("uid", 0));
    }

    @Test
    public void anEndedSaleCannotBeChosenAndALongSalePagesUntilAShortPage() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Sale 0 now began two hours ago and ended one hour ago, so its tab reads as ended.
        sale(0).put("starttime", now - 7200);
        sale(0).put("endtime", now - 3600);
        // Ten more items join sale 1's two, 2 + 10 = 12, so the first page shows 10 and the next
        // page the remaining 2.
        for (int goodsid = 3001; goodsid <= 3010; goodsid++)
            sale(1).getJSONArray("items").add(new JSONObject().fluentPut("goodsid", goodsid).fluentPut("saleprice", 1)
                    .fluentPut("limitnum", 5).fluentPut("activityinventory", 50));
        Activity kill = fromHome();
        RadioButton ended = (RadioButton) kill.findViewById(R.id.radio_activity1);
        // Waiting for the first grid to load makes sure the tabs have their text before it is
        // read.
        grid(kill, 3);
        assertEquals(tab(sale(0), "已结束"), ended.getText().toString());
        assertFalse(ended.isClickable());

        kill.findViewById(R.id.radio_activity2).performClick();
        final RecyclerView grid = grid(kill, 10);
        // The grid's grandparent is the ViewLoad, whose last child is the footer that loads the
        // next page.
        final ViewLoad load = (ViewLoad) grid.getParent().getParent();
        final TextView footer = (TextView) load.getChildAt(load.getChildCount() - 1);
        // Offline, the footer comes back to be tapped again.
        API.url = "http://127.0.0.1:1";
        footer.performClick();
        assertTrue(Host.shows(kill, "点击加载更多"));
        // The server's address is restored so the second tap reaches it.
        API.url = mall.url();
        footer.performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the second page the grid holds all 12, and the footer says there is no
                // more.
                return grid.getAdapter().getItemCount() == 12 && "无更多数据".equals(footer.getText().toString());
            }
        }, 10000));
    }
}
