/*
 * Robolectric tests of the order list, OrderActivity, reached from home as a user would reach it.
 * They run against orders seeded for buyer01 on a server started for each test. The whole class
 * uses a 4000dp-tall screen, so every row is laid out and codes() can read each one by position;
 * the paging tests go back to a 640dp screen, where only part of the list shows. The rows live in
 * a fragment inside order_container that is replaced whenever a filter is confirmed, so pick()
 * waits for the new fragment, and fragment(), list() and refresh() always look it up again. Tests
 * change the orders in mall.store() between requests, so that the next request succeeds, is
 * refused or fails.
 */
package net.eldazo.ypzdw.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.wheel.WheelView;
import net.eldazo.ypzdw.ui.dialog.ChoiseOrderDialog;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.shop.ShopDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order list (J9) as the app reaches it, against the mall stand-in's seeded orders of buyer01; a tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class OrderActivityTest {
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

    /** Home's 我的订单 opens the list of every order, newest first, each row with its state. */
    @Test
    public void homeOpensAllOrdersWithTheirStates() throws Exception {
        // fromHome waits until home's orders button has a click listener before tapping it.
        Activity orders = fromHome();
        assertEquals(OrderActivity.class, orders.getClass());
        // codes waits until 9 rows show, which is every seeded order of buyer01.
        List<String> codes = codes(orders, 9);
        assertEquals("2026010810009", codes.get(0));
        assertEquals("2025120110001", codes.get(8));
        List<String> texts = Host.texts(orders);
        assertTrue(texts.contains("全部订单"));
        assertTrue(texts.contains("等待审核"));
        assertTrue(texts.contains("已关闭"));
    }

    /** The title's wheel picks a filter that shows only its state; a search that finds nothing shows the empty text. */
    @Test
    public void theTitleWheelFiltersAndAnEmptySearchSaysSo() throws Exception {
        Activity orders = fromHome();
        codes(orders, 9);
        orders.findViewById(R.id.title_text).performClick();
        ChoiseOrderDialog dialog = (ChoiseOrderDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.order)).setCurrentItem(5);
        dialog.findViewById(R.id.sure).performClick();
        assertEquals(Arrays.asList("2025122010005"), codes(orders, 1));
        assertTrue(Host.texts(orders).contains("等待收货"));

        search(orders, "血压计");
        // The search keeps filter 5, under which no order holds 血压计, so the filtered empty text
        // shows.
        assertTrue(Host.idleUntil(shows(orders, "您还没有相关订单"), 5000));
        orders.findViewById(R.id.title_text).performClick();
        dialog = (ChoiseOrderDialog) ShadowDialog.getLatestDialog();
        // The new dialog is confirmed without turning the wheel, and the search that follows finds
        // an order outside filter 5, so the filter did change.
        dialog.findViewById(R.id.sure).performClick();
        search(orders, "血压计");
        assertEquals(Arrays.asList("2026010210007"), codes(orders, 1));
        search(orders, "无此药品");
        // The unfiltered list shows a different empty text from a filtered one, as the loop in
        // everyFiltersRefreshShowsItsRowsAndStopsOnFailure also expects.
        assertTrue(Host.idleUntil(shows(orders, "您还没有任何订单"), 5000));
    }

    /** Orders beyond a page come when the list is scrolled to its end; new unpaid orders come first. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aLongListComesInPages() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Three more unpaid orders based on 2026010510008 bring the total to 9 + 3 = 12.
            JSONObject made = (JSONObject) order("2026010510008").clone();
            made.put("ordercode", "202602010000" + i);
            // Each order is i days later than the template: i = 3 adds 3 × 86400 = 259200 seconds,
            // which makes 2026020100003 the latest.
            made.put("orderdate", order("2026010510008").getLongValue("orderdate") + i * 86400);
            mall.store().orders.add(made);
        }
        Activity orders = fromHome();
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) orders.findViewById(R.id.order_all_layout_recycler);
        // 10 + 1 is the first page of ten orders plus one more adapter item.
        assertTrue(Host.idleUntil(items(list, 10 + 1), 5000));
        assertEquals("2026020100003", ((TextView) list.getChildAt(0).findViewById(R.id.order_item_order)).getText().toString());
        // A large scroll reaches the end of the list, which asks for the next page; 12 then
        // matches every order.
        list.scrollBy(0, 100000);
        assertTrue(Host.idleUntil(items(list, 12), 5000));
    }

    /** On each filter: after an empty first load a refresh shows the rows; the rows go at once with a refresh, and a failed one stops its spinner. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void everyFiltersRefreshShowsItsRowsAndStopsOnFailure() throws Exception {
        Activity orders = fromHome();
        JSONObject template = order("2026010510008");
        // Filters 0 to 9 are the ten wheel positions that the status table in made() covers.
        for (int filter = 0; filter <= 9; filter++) {
            // Cleared for each filter, so only the orders made in this round exist.
            mall.store().orders.clear();
            pick(orders, filter);
            // A fresh filter with no orders shows an empty text: the unfiltered one for filter 0
            // and the filtered one for the others.
            assertTrue(Host.idleUntil(shows(orders, filter == 0 ? "您还没有任何订单" : "您还没有相关订单"), 5000));
            // The orders are added after the empty load, so only the refresh can bring them in.
            List<JSONObject> made = made(template, filter, 12);
            refresh(orders);
            // Again ten of the twelve made orders form the first page, plus the one extra item.
            assertTrue(Host.idleUntil(items(list(orders), 10 + 1), 5000));
            assertTrue(list(orders).isShown());
            // Advances the main looper's clock three seconds, so delayed tasks posted by the
            // refresh run before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The last made order gets salerid 0, after which the refresh and the scroll below
            // must end in the remote-connection error toast.
            made.get(11).put("salerid", 0);
            refresh(orders);
            list(orders).scrollBy(0, 1000);
            assertTrue(Host.toast("远程连接错误，请联系客服"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The spinner must be off once the failed refresh has been handled.
            assertFalse(((SwipeRefreshLayout) orders.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        }
    }

    /** On each filter, a next page that the server refuses or fails comes on the next scroll to the end. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void everyFiltersNextPageComesAfterAFailedTry() throws Exception {
        Activity orders = fromHome();
        JSONObject template = order("2026010510008");
        for (int filter = 0; filter <= 9; filter++) {
            mall.store().orders.clear();
            // Here the orders exist before the pick, so the first page loads at once.
            List<JSONObject> made = made(template, filter, 12);
            pick(orders, filter);
            android.support.v7.widget.RecyclerView list = list(orders);
            // Read after pick, so this is the new fragment's list.
            assertTrue(Host.idleUntil(items(list, 10 + 1), 5000));
            // goods pointing at goodsid 0 makes the server refuse the page with the missing-goods
            // message.
            made.get(0).put("goods", JSON.parseArray("[{\"goodsid\":0}]"));
            list.scrollBy(0, 100000);
            assertTrue(Host.toast("商品不存在"));
            made.get(0).put("goods", template.get("goods"));
            made.get(0).put("salerid", 0);
            // At the end already, a second scroll would move nothing; stepping back 100 px first
            // lets the next scroll reach the end again and ask for the page.
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            assertTrue(Host.toast("远程连接错误，请联系客服"));
            // With salerid restored, the same page loads and the list reaches 12, so neither
            // failure stopped paging.
            made.get(0).put("salerid", template.get("salerid"));
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            assertTrue(Host.idleUntil(items(list, 12), 5000));
        }
    }

    /** Adds count orders that the filter shows, oldest first. */
    List<JSONObject> made(JSONObject template, int filter, int count) {
        List<JSONObject> made = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject order = (JSONObject) template.clone();
            // Codes count up from 2026020110000, so i = 11 gives 2026020110011; the L suffix keeps
            // the literal beyond the int range.
            order.put("ordercode", String.valueOf(2026020110000L + i));
            // The status comes from this table by filter index: filter 5 gives 5, filter 8 gives
            // -1 (the status a closed order gets below), and filters 7 and 9 both give 6.
            order.put("orderstatus", new int[]{1, 0, 1, 2, 3, 5, 4, 6, -1, 6}[filter]);
            // commentstatus is 1 on each order, the same for every filter.
            order.put("commentstatus", 1);
            mall.store().orders.add(order);
            made.add(order);
        }
        return made;
    }

    /** Picks the title wheel's filter and waits for its new list. */
    static void pick(final Activity orders, int filter) throws Exception {
        // Clearing toasts first means toast checks after the pick see only what came later.
        ShadowToast.reset();
        final Fragment before = fragment(orders);
        orders.findViewById(R.id.title_text).performClick();
        ChoiseOrderDialog dialog = (ChoiseOrderDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.order)).setCurrentItem(filter);
        dialog.findViewById(R.id.sure).performClick();
        // The wait needs a different fragment instance, so it holds only if confirming replaces
        // the fragment even when the filter already showing is picked again.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(orders) != before && fragment(orders).getView() != null;
            }
        }, 5000));
    }

    static Fragment fragment(Activity orders) {
        // The fragment now in order_container, whichever filter it was made for.
        return ((FragmentActivity) orders).getSupportFragmentManager().findFragmentById(R.id.order_container);
    }

    static android.support.v7.widget.RecyclerView list(Activity orders) {
        // Looked up from the current fragment, so a list from an earlier filter is never returned.
        return (android.support.v7.widget.RecyclerView) fragment(orders).getView().findViewById(R.id.order_all_layout_recycler);
    }

    /** The list pulled down: its refresh listener called as SwipeRefreshLayout calls it. */
    static void refresh(Activity orders) {
        ((SwipeRefreshLayout.OnRefreshListener) fragment(orders)).onRefresh();
    }

    static Callable<Boolean> items(final android.support.v7.widget.RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A list without an adapter counts as not ready instead of throwing.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    /** The my tab's 待付款 opens the list on its filter, and a search keeps to that filter (slip S1). */
    @Test
    public void theMyTabsButtonOpensItsFilterAndSearchKeepsIt() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_profile).performClick();
        main.findViewById(R.id.radio_to_payment).performClick();
        Activity orders = Host.next(main, 5000);
        // The to-payment button opens the list on the unpaid filter, where 2026010510008 is the
        // only order.
        assertEquals(Arrays.asList("2026010510008"), codes(orders, 1));
        assertTrue(Host.texts(orders).contains("等待付款"));
        search(orders, "感冒灵");
        assertEquals(Arrays.asList("2026010510008"), codes(orders, 1));
        // Codes starting with 2025 exist among all orders, so the empty result shows the search
        // kept to the unpaid filter.
        search(orders, "2025");
        assertTrue(Host.idleUntil(shows(orders, "您还没有相关订单"), 5000));
    }

    /** 关闭订单 on an unpaid row closes it on the server and takes its buttons; a row paid meanwhile is refused. */
    @Test
    public void aRowClosesOnlyWhileUnpaid() throws Exception {
        Activity orders = fromHome();
        codes(orders, 9);
        row(orders, "2026010810009").findViewById(R.id.order_item_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // The server records the close itself: status -1, a close reason and a close date, all
        // checked below.
        assertTrue(Host.idleUntil(toast("关闭订单成功！"), 5000));
        JSONObject closed = order("2026010810009");
        assertEquals(-1, closed.getIntValue("orderstatus"));
        assertEquals("买家取消订单", closed.getString("closereason"));
        // closedate is only checked to be set.
        assertTrue(closed.getLongValue("closedate") > 0);
        // The row is looked up again, and its close button must no longer show.
        assertFalse(row(orders, "2026010810009").findViewById(R.id.order_item_close).isShown());

        // The server marks the order as status 2 while the row still shows it as unpaid, so the
        // close is refused by the server, not by the row.
        order("2026010510008").put("orderstatus", 2);
        row(orders, "2026010510008").findViewById(R.id.order_item_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(Host.idleUntil(toast("订单等待出库，不能关闭"), 5000));
        // The refusal leaves the server's status at 2.
        assertEquals(2, order("2026010510008").getIntValue("orderstatus"));
    }

    /** A row's 付款 opens the payment screen for its order, its shop name the shop, and its body the detail. */
    @Test
    public void aRowLeadsToPaymentShopAndDetail() throws Exception {
        Activity orders = fromHome();
        codes(orders, 9);
        View row = row(orders, "2026010510008");
        // Three taps on the same row, on the pay button, the shop name area and then the row
        // itself, each checked through the next started intent.
        row.findViewById(R.id.order_item_pay).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayStyle.class.getName(), pay.getComponent().getClassName());
        assertEquals("2026010510008", pay.getStringExtra("orders"));
        row.findViewById(R.id.order_item_name_layout).performClick();
        Intent shop = shadowOf(orders).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        // 2002 is the seller of 2026010510008, passed on as the shop id.
        assertEquals(2002, shop.getIntExtra("shopId", 0));
        row.performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2026010510008", detail.getStringExtra("ordercode"));
        // The -5 default makes a missing extra fail this check instead of matching.
        assertEquals(1, detail.getIntExtra("orderstatus", -5));
    }

    JSONObject order(String ordercode) {
        // Returns the first order with the code, or null when no order has it.
        for (JSONObject order : mall.store().orders) {
            if (order.getString("ordercode").equals(ordercode))
                return order;
        }
        return null;
    }

    /** The list's row that shows the order code. */
    static View row(Activity orders, String ordercode) {
        // Only rows laid out now are searched, so a row scrolled away counts as missing.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) orders.findViewById(R.id.order_all_layout_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = (TextView) list.getChildAt(i).findViewById(R.id.order_item_order);
            if (code != null && code.getText().toString().equals(ordercode))
                return list.getChildAt(i);
        }
        // The error names the code, so the test fails with it.
        throw new AssertionError("no row " + ordercode);
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on the expected text turns a null latest toast into a plain
                // false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Home's 我的订单, once home has the profile that arms it. */
    static Activity fromHome() throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is not asserted: if the button is never armed, the tap does nothing and
        // Host.next below finds no screen.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button counts as armed once it has a click listener.
                return main.findViewById(R.id.main_orders).hasOnClickListeners();
            }
        }, 5000);
        main.findViewById(R.id.main_orders).performClick();
        return Host.next(main, 5000);
    }

    static void search(Activity orders, String text) {
        ((EditText) orders.findViewById(R.id.order_search_content)).setText(text);
        orders.findViewById(R.id.order_search).performClick();
    }

    static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(activity).contains(text);
            }
        };
    }

    /** Waits until the list shows count rows and gives their order codes, top first. */
    static List<String> codes(final Activity orders, final int count) throws Exception {
        final List<String> codes = new ArrayList<>();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cleared on each poll, so rows read by an earlier poll are not counted twice.
                codes.clear();
                android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) orders.findViewById(R.id.order_all_layout_recycler);
                for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
                    // findViewByPosition gives null for a position that is not laid out, which is
                    // why the class uses a tall screen.
                    View row = list.getLayoutManager().findViewByPosition(i);
                    // Items without an order code view, such as an extra item at the end, are
                    // skipped.
                    if (row != null && row.findViewById(R.id.order_item_order) != null)
                        codes.add(((TextView) row.findViewById(R.id.order_item_order)).getText().toString());
                }
                return codes.size() == count;
            }
        }, 5000);
        // The wait's result is ignored; this assertion reports a count that never matched.
        assertEquals(count, codes.size());
        return codes;
    }
}
