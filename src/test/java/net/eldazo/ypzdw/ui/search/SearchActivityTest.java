/*
 * Drives the product search screen through the app against a local mall server that each test
 * starts and stops. setUp logs buyer01 in before MainActivity is built, then waits until the home
 * page lists recommended products, so every test starts from a loaded home. search() opens the
 * search screen from the title row. One test checks that an empty keyword is refused, then runs a
 * typed keyword to its result screen, finds it stored once in the history table and reuses it from
 * there. The other checks that a hot word search stores no history.
 */
package net.eldazo.ypzdw.ui.search;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.model.History;
import net.eldazo.ypzdw.ui.category.CategoryDetailActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching products from the home search row, by typed keyword, hot word and history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private MallServer mall;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before logIn, which takes it as an argument.
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.shows(main, "为您推荐", "感冒灵颗粒 10g*9袋/盒"));
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    /**
     * Each call starts a new search screen from home, so the second call in a test sees a freshly
     * loaded history list.
     */
    private Activity search() throws Exception {
        main.findViewById(R.id.title_row).performClick();
        Activity search = Host.next(main, 5000);
        assertEquals(SearchActivity.class, search.getClass());
        return search;
    }

    @Test
    public void aTypedKeywordListsItsProductsAndIsKeptAsHistory() throws Exception {
        Activity search = search();
        search.findViewById(R.id.search_btn).performClick();
        // With the field still empty, the button only shows a toast and no activity is started.
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.search)).setText(" 感冒 ");
        search.findViewById(R.id.search_btn).performClick();
        Activity found = Host.next(search, 5000);
        assertEquals(CategoryDetailActivity.class, found.getClass());
        assertTrue(Host.texts(found).toString(), Host.shows(found, "感冒灵颗粒10g*9袋", "感冒清热颗粒12g*10袋", "¥ 19.00 ~ 19.50"));
        assertEquals(View.GONE, found.findViewById(R.id.select_area).getVisibility());
        assertEquals("没有更多啦", ShadowToast.getTextOfLatestToast());
        found.findViewById(R.id.more_fuc).performClick();
        assertEquals(View.VISIBLE, found.findViewById(R.id.products_grid_mode).getVisibility());

        List<History> kept = ((Medicinal) RuntimeEnvironment.getApplication()).session.getHistoryDao().loadAll();
        assertEquals(1, kept.size());
        assertEquals("感冒", kept.get(0).getContent());
        // A typed keyword is stored with type 1.
        assertEquals(1, (int) kept.get(0).getType());

        Activity again = search();
        assertTrue(Host.shows(again, "感冒"));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) again.findViewById(R.id.layout_recycler);
        // Position 0 holds the only history entry, the one just stored; clicking it starts a
        // search that carries it as the "keyword" extra.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity fromHistory = Host.next(again, 5000);
        assertEquals("感冒", fromHistory.getIntent().getStringExtra("keyword"));
        assertTrue(Host.shows(fromHistory, "感冒灵颗粒10g*9袋", "感冒清热颗粒12g*10袋"));
    }

    @Test
    public void aHotWordSearchesProductsWithoutHistory() throws Exception {
        Activity search = search();
        search.findViewById(R.id.hot_search2).performClick();
        Activity found = Host.next(search, 5000);
        assertTrue(Host.texts(found).toString(), Host.shows(found, "阿莫西林胶囊0.25g*24粒", "¥ 6.50 ~ 6.80"));
        // Pending main-looper work is drained first, so any queued history write would have run
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((Medicinal) RuntimeEnvironment.getApplication()).session.getHistoryDao().loadAll().size());
    }
}
