/*
 * Tests the category product screen from 感冒用药's twelve varieties. The screen shows them as a paged
 * list or a grid, can switch to another category through a title popup, can filter through an
 * attribute drawer, and has an overflow menu. setUp reaches the screen through
 * CategoryActivityTest.open, so every test begins on the list view with the first page loaded.
 * rows() polls the grid's adapter count, whichever view is on show, and settle() advances the main
 * looper in drawn steps so that animations and delayed posts finish. Some tests point API.url at a
 * dead port and then restore mall.url() to make one request fail.
 */
package net.eldazo.ypzdw.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.ui.goods.GoodsDetailActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static net.eldazo.ypzdw.ui.category.CategoryActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category's products as a list and a grid, paged, switched, filtered; the menu. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailActivityTest {
    private MallServer mall;
    private Activity detail;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        // Home, 商品分类, then 中西成药's first child 感冒用药: twelve varieties.
        Activity categories = CategoryActivityTest.open(mall);
        // Row 0 of the right list is 感冒用药, the first child of the first parent.
        tapRow((ListView) categories.findViewById(R.id.ctg_right), 0);
        detail = Host.next(categories, 5000);
        assertTrue(Host.texts(detail).toString(), Host.shows(detail, "感冒用药", "感冒灵颗粒10g*9袋", "华润三九医药股份有限公司", "¥ 12.00 ~ 13.20"));
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private android.support.v7.widget.RecyclerView list() {
        return (android.support.v7.widget.RecyclerView) detail.findViewById(R.id.category_list_mode);
    }

    /**
     * Idles until the grid's adapter holds exactly count items, for at most 10 s, and returns
     * false if it never does.
     */
    private boolean rows(final int count) throws Exception {
        return Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GridView) detail.findViewById(R.id.products_grid_mode)).getAdapter().getCount() == count;
            }
        }, 10000);
    }

    /** Lets the drawer slide and the grid footer's delay pass: Robolectric draws no frames itself. */
    private void settle() {
        // A 1×1 bitmap is enough, because only the draw pass matters. It runs 20 rounds of 100 ms,
        // or 2 s of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            detail.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void theListPagesToItsEndWithoutRepeatsAndARowOpensTheSellers() throws Exception {
        // The first page holds ten of the twelve varieties.
        assertTrue(rows(10));
        // A drag in small steps to the bottom, on before the next page has come: one request for it.
        for (int i = 0; i < 100; i++)
            list().scrollBy(0, 20);
        assertTrue(rows(12));
        // A scroll far past the end asks for a third page, which comes back empty and raises the
        // toast without adding rows.
        list().scrollBy(0, 100000);
        assertTrue(Host.toast("没有更多啦"));
        assertTrue(rows(12));
        assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("感冒清热颗粒12g*10袋"));

        // Adapter position 11 is the last of the twelve rows.
        list().findViewHolderForAdapterPosition(11).itemView.performClick();
        Activity sellers = Host.next(detail, 5000);
        assertEquals(GoodsDetailActivity.class, sellers.getClass());
        assertEquals(1012, sellers.getIntent().getIntExtra("specbindid", 0));
    }

    @Test
    public void theGridShowsTheSameRowsAndItsFooterPages() throws Exception {
        // The toggle switches the screen to the grid, labelled 大图.
        detail.findViewById(R.id.change_view_mode).performClick();
        assertTrue(Host.shows(detail, "大图", "感冒灵颗粒10g*9袋", "点击加载更多"));
        ViewGroup load = (ViewGroup) detail.findViewById(R.id.products_pull_refresh_view);
        // Offline, the footer comes back to be tapped again.
        API.url = "http://127.0.0.1:1";
        load.getChildAt(load.getChildCount() - 1).performClick();
        assertTrue(Host.shows(detail, "点击加载更多"));
        API.url = mall.url();
        load.getChildAt(load.getChildCount() - 1).performClick();
        assertTrue(rows(12));
        settle();
        GridView grid = (GridView) detail.findViewById(R.id.products_grid_mode);
        // setSelection brings item 11 into the grid's laid-out children, so that tapRow can find
        // its view.
        grid.setSelection(11);
        assertTrue(Host.texts(detail).toString(), Host.shows(detail, "感冒清热颗粒12g*10袋", "¥ 19.00 ~ 19.50"));
        tapRow(grid, 11);
        assertEquals(1012, Host.next(detail, 5000).getIntent().getIntExtra("specbindid", 0));
    }

    @Test
    public void anotherCategoryFromTheTitlePopupReloadsInPlaceWithoutTheFilter() throws Exception {
        PopupWindow popup = bloodPressure();
        assertFalse(popup.isShowing());
        assertTrue(Host.texts(detail).toString(), Host.shows(detail, "血压计", "电子血压计HEM-7121", "¥ 199.00 ~ 215.00", "腕式电子血压计BP-W1"));
        assertTrue(rows(2));
        // The reload of 血压计's two products ends with the same no-more toast as a list that has
        // reached its end.
        assertEquals("没有更多啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryChosenInListModeShowsInTheGridToo() throws Exception {
        detail.findViewById(R.id.change_view_mode).performClick();
        assertTrue(Host.shows(detail, "大图", "感冒灵颗粒10g*9袋"));
        // The view goes back to the list before the category is changed, so the later switch shows
        // whether the grid follows the choice.
        detail.findViewById(R.id.change_view_mode).performClick();
        bloodPressure();
        assertTrue(Host.shows(detail, "腕式电子血压计BP-W1"));
        detail.findViewById(R.id.change_view_mode).performClick();
        settle();
        assertTrue(Host.texts(detail).toString(), Host.shows(detail, "大图", "电子血压计HEM-7121", "腕式电子血压计BP-W1"));
        assertFalse(Host.texts(detail).contains("感冒灵颗粒10g*9袋"));
    }

    /** 血压计 from the title popup, in place of the category on show. */
    private PopupWindow bloodPressure() throws Exception {
        detail.findViewById(R.id.category_select_area).performClick();
        // The popup is taken from Robolectric's record of the latest one shown, not from the
        // activity.
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The category tree comes back on a request of its own, beside the products'.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one child in the left list means the tree has loaded.
                return ((ListView) popup.getContentView().findViewById(R.id.listview_left)).getChildCount() > 1;
            }
        }, 10000));
        tapRow((ListView) popup.getContentView().findViewById(R.id.listview_left), 1);
        // Idling lets the right list fill with the second parent's children before its row 0, 血压计,
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tapRow((ListView) popup.getContentView().findViewById(R.id.listview_right), 0);
        return popup;
    }

    @Test
    public void theDrawerFiltersByOneValuePerGroupAndClears() throws Exception {
        // Offline, the spinner stops; the drawer opened again fetches the attributes.
        API.url = "http://127.0.0.1:1";
        detail.findViewById(R.id.category_filter_area).performClick();
        settle();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner is hidden once the failed attribute request has been handled.
                return detail.findViewById(R.id.attr_load_progress).getVisibility() != View.VISIBLE;
            }
        }, 10000));
        API.url = mall.url();
        // Back closes the drawer, so the next tap opens it again and makes a new request, this
        // time to the live mall.
        detail.onBackPressed();
        settle();
        detail.findViewById(R.id.category_filter_area).performClick();
        settle();
        final ExpandableListView attrs = (ExpandableListView) detail.findViewById(R.id.attr_expand_lv);
        assertTrue(Host.texts(detail).toString(), Host.shows(detail, "剂型", "类别", "未选择"));
        // Child 1 of group 0 (剂型) and child 0 of group 1 (类别) give one value for each group.
        pick(attrs, 0, 1);
        pick(attrs, 1, 0);
        assertTrue(Host.texts(detail).toString(), Host.shows(detail, "片剂", "OTC"));
        detail.findViewById(R.id.commit_attr_btu).performClick();
        settle();
        // 片剂 and OTC: two of the category's twelve.
        assertTrue(rows(2));
        assertTrue(Host.shows(detail, "复方氨酚烷胺片12片", "维C银翘片24片"));

        detail.findViewById(R.id.category_filter_area).performClick();
        settle();
        // Clear empties the choices in the drawer only. The list changes only after the commit on
        // the next tap.
        detail.findViewById(R.id.clear_attr_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Host.texts(detail).toString(), Host.texts(detail).contains("片剂"));
        detail.findViewById(R.id.commit_attr_btu).performClick();
        // With no filter, the first page of ten comes back.
        assertTrue(rows(10));
    }

    private void pick(ExpandableListView attrs, int group, int child) {
        attrs.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        // Converts the group and child pair to a flat row that counts expanded groups. For
        // example, with group 0 expanded, child 1 of group 0 is flat row 2, because row 0 is the
        // group header and row 1 is child 0.
        int flat = attrs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        attrs.performItemClick(attrs.getChildAt(flat - attrs.getFirstVisiblePosition()), flat, attrs.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuLeadsToTheProfileTabOrBackToTheCategories() throws Exception {
        detail.findViewById(R.id.more_fuc).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.more_fuc_lv);
        // Menu row 2 opens the main screen with main_click set to 2, the profile tab. Row 1
        // finishes the detail screen, which goes back to the categories.
        tapRow(items, 2);
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("main_click", -1));

        detail.findViewById(R.id.more_fuc).performClick();
        tapRow(items, 1);
        assertTrue(detail.isFinishing());
    }
}
