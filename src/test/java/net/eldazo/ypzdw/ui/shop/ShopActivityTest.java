/*
 * Covers the shop list reached from the home business button, and shop search, against a local
 * mall server whose in-memory store a test can edit before a screen loads. fromHome goes through
 * FromHome, which waits until the home button has a click listener before pressing it. row()
 * scrolls the list to a position and returns that row's view so it can be read or clicked. The
 * first test walks three rows: a shop and its best sellers, a second shop that opens its detail
 * page, and a closed one that only shows a toast. The second test adds shops to force paging. The
 * third searches shops by name.
 */
package net.eldazo.ypzdw.ui.shop;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.goods.GoodsBusDetailActivity;
import net.eldazo.ypzdw.ui.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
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

    /** Home, then the button that leads on. */
    private Activity fromHome(int button) throws Exception {
        return FromHome.open(button);
    }

    /**
     * Unlike Host.shows, this is a plain membership check on the texts collected from the
     * activity.
     */
    private static boolean shows(Activity activity, String text) {
        return Host.texts(activity).contains(text);
    }

    private static View row(Activity shops, int position) throws Exception {
        RecyclerView list = (RecyclerView) shops.findViewById(R.id.layout_recycler);
        // The list is scrolled to the position before its view holder is looked up, so rows lower
        // down can be reached as well as the visible ones.
        list.scrollToPosition(position);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void shopsFromHomeShowTheirGoodsAndAClosedOneRefusesToOpen() throws Exception {
        Activity shops = fromHome(R.id.main_business);
        assertTrue("康源医药", Host.shows(shops, "康源医药"));
        assertTrue(shows(shops, "（广州康源医药有限公司）"));
        assertTrue(shows(shops, "统一物流"));
        assertTrue(shows(shops, "满500减30"));
        // 康源's three best sellers: 复方氨酚烷胺片 (500), 维生素C片 (900) and 健胃消食片 (400), by sales.
        TextView first = (TextView) row(shops, 0).findViewById(R.id.product_name1);
        // Of the three, the one with 900 sales leads, so product_name1 shows 维生素C片 and
        // product_price1 shows its price.
        assertEquals("维生素C片", first.getText().toString());
        assertEquals("¥ 2.50", ((TextView) row(shops, 0).findViewById(R.id.product_price1)).getText().toString());
        assertTrue(shows(shops, "包邮"));

        View closed = row(shops, 2);
        assertEquals("北方医药", ((TextView) closed.findViewById(R.id.shop_name)).getText().toString());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.shop_status).getVisibility());
        // The closed shop's row shows a status mark, and a click only shows a toast; no detail
        // screen is started.
        closed.performClick();
        assertEquals("此店铺暂停营业", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shops).getNextStartedActivity());

        row(shops, 1).performClick();
        Activity detail = Host.next(shops, 10000);
        assertEquals(ShopDetailActivity.class, detail.getClass());
        assertTrue("杭城药业", Host.shows(detail, "杭城药业"));

        // The second product cell of the first shop opens the goods detail, passing that product's
        // id, 3006, as the "goodsid" extra.
        row(shops, 0).findViewById(R.id.product_2).performClick();
        Activity goods = Host.next(shops, 10000);
        assertEquals(GoodsBusDetailActivity.class, goods.getClass());
        assertEquals(3006, goods.getIntent().getIntExtra("goodsid", 0));
        // The shop goes along whole: it must survive the parcel that the system makes of the extras.
        Parcel parcel = Parcel.obtain();
        // writeToParcel throws if any extra cannot be written, so this call is the whole check.
        goods.getIntent().getExtras().writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void theShopListPagesUntilAPageComesBackEmpty() throws Exception {
        // Eight copies of shop 2004, under uids 2101 to 2108 and each with its own name, are added
        // before the list opens so the list needs more than one page.
        for (int uid = 2101; uid <= 2108; uid++) {
            JSONObject shop = (JSONObject) mall.store().shops.get(2004).clone();
            shop.put("uid", uid);
            shop.put("name", "分店" + uid);
            mall.store().shops.put(uid, shop);
        }
        Activity shops = fromHome(R.id.main_business);
        final RecyclerView list = (RecyclerView) shops.findViewById(R.id.layout_recycler);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 11;
            }
        }, 10000));
        // A large scroll reaches the end of the list and loads the next page, taking the item
        // count from 11 to 13.
        list.scrollBy(0, 100000);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 13;
            }
        }, 10000));
        list.scrollBy(0, 100000);
        // The next scroll gets an empty page: a toast says there is no more data and the count
        // drops by one to 12, while the last added shop, 分店2108, stays on screen.
        assertTrue(Host.toast("无更多数据"));
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(Host.texts(shops).contains("分店2108"));
    }

    @Test
    public void shopsAreSearchedFromTheSearchScreenAndFromTheShopList() throws Exception {
        Activity search = FromHome.open(R.id.title_row);
        assertEquals(SearchActivity.class, search.getClass());
        // The search type is switched through a popup window; choosing the shop entry in it makes
        // the next search a shop search.
        search.findViewById(R.id.exchange_row).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_shop).performClick();
        ((EditText) search.findViewById(R.id.search)).setText("杭州");
        search.findViewById(R.id.search_btn).performClick();
        Activity found = Host.next(search, 10000);
        assertTrue("杭城药业", Host.shows(found, "杭城药业"));
        assertFalse(shows(found, "康源医药"));
        // The result screen keeps the keyword in its own search field.
        assertEquals("杭州", ((TextView) found.findViewById(R.id.search)).getText().toString());

        // Clicking that field opens a search screen again, and its exchange label shows it is
        // still set to shops.
        found.findViewById(R.id.search).performClick();
        Activity again = Host.next(found, 10000);
        assertEquals("店铺", ((TextView) again.findViewById(R.id.exchange)).getText().toString());
        ((EditText) again.findViewById(R.id.search)).setText("无此店");
        again.findViewById(R.id.search_btn).performClick();
        Activity none = Host.next(again, 10000);
        // A name that matches no shop brings the no-more-data toast and shows no shop rows.
        assertTrue(Host.toast("无更多数据"));
        assertFalse(shows(none, "杭城药业"));
    }
}
