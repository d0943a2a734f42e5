/*
 * Drives the real main screen against a mall server started per test, logged in as buyer01, and
 * walks from the home tab into the two-pane category tree and on to a child category's product
 * list. The open and tapRow helpers are static so that CategoryDetailActivityTest can reuse them
 * to reach its own starting screen.
 */
package net.eldazo.ypzdw.ui.category;

import android.app.Activity;
import android.widget.ListView;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The category tree, reached from the home tab, opens a child's product list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private MallServer mall;

    /**
     * Each test gets a fresh mall and a logged-in buyer, and tearDown stops that mall, so no state
     * carries between tests.
     */
    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    /**
     * performItemClick takes the on-screen child, so the adapter position is shifted by the first
     * visible one. For example, position 5 with row 3 at the top gives child 2. It works for any
     * AbsListView, including the grid.
     */
    public static void tapRow(android.widget.AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Home, then 商品分类. */
    public static Activity open(MallServer mall) throws Exception {
        // Waits for the home tab's recommendations before tapping, so the category button is
        // tapped on a loaded screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.shows(main, "为您推荐", "感冒灵颗粒 10g*9袋/盒"));
        main.findViewById(R.id.main_category).performClick();
        Activity categories = Host.next(main, 5000);
        assertEquals(CategoryActivity.class, categories.getClass());
        // Shows the collected texts in the failure message, so a wrong tree can be read from the
        // report.
        assertTrue(Host.texts(categories).toString(), Host.shows(categories, "中西成药", "医疗器械", "感冒用药", "消化系统", "维生素矿物质"));
        return categories;
    }

    @Test
    public void aParentShowsItsChildrenAndAChildOpensItsProducts() throws Exception {
        Activity categories = open(mall);
        // Row 1 of the left list is the second parent, and its children replace the first parent's
        // in the right list.
        tapRow((ListView) categories.findViewById(R.id.ctg_left), 1);
        assertTrue(Host.shows(categories, "血压计", "体温计"));
        assertFalse(Host.texts(categories).contains("感冒用药"));

        tapRow((ListView) categories.findViewById(R.id.ctg_right), 1);
        Activity detail = Host.next(categories, 5000);
        assertEquals(CategoryDetailActivity.class, detail.getClass());
        // Row 1 of the right list is 体温计, and its id reaches the detail screen as the categoryId
        // extra.
        assertEquals(202, detail.getIntent().getIntExtra("categoryId", -1));
        assertTrue(Host.texts(detail).toString(), Host.shows(detail, "体温计", "电子体温计MC-246", "¥ 25.00", "水银体温计三角型", "¥ 3.00 ~ 3.20"));
    }
}
