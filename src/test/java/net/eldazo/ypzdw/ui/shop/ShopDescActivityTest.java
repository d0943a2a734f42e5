/*
 * Checks the shop introduction screen, opened from a shop's detail page that is reached through
 * the home shop list, against a local mall server. shop() opens the list, waits for the first
 * shop's name and clicks the given row. intro() clicks the description button of a shop page. The
 * first test reads scores and contacts, dials the phone, collects the shop, and follows the
 * licence list to an image. The second edits shop 2002's phone in the server store and reopens the
 * intro from the same shop page, to check that an empty number and a non-mobile number are both
 * refused.
 */
package net.eldazo.ypzdw.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.profile.ImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopDescActivityTest {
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

    /** Home, the shop list, the shop of the given row. */
    private static Activity shop(int row) throws Exception {
        Activity shops = FromHome.open(R.id.main_business);
        // Waiting for the first shop's name means the rows are bound before a view holder is
        // looked up by position.
        assertTrue("康源医药", Host.shows(shops, "康源医药"));
        ((RecyclerView) shops.findViewById(R.id.layout_recycler)).findViewHolderForAdapterPosition(row).itemView.performClick();
        return Host.next(shops, 10000);
    }

    private static Activity intro(Activity shop) throws Exception {
        shop.findViewById(R.id.detail_desc).performClick();
        return Host.next(shop, 10000);
    }

    @Test
    public void theIntroShowsScoresAndContactsDialsAndLeadsToTheLicences() throws Exception {
        Activity intro = intro(shop(0));
        assertTrue("好评率：98%", Host.shows(intro, "好评率：98%"));
        assertTrue(Host.texts(intro).containsAll(Arrays.asList("康源医药", "高", "商品质量 5.2", "低", "服务质量4.8", "平",
                "物流质量5.0", "广州康源医药有限公司", "李康", "13900001111", "广州市天河区中山大道88号")));

        // A mobile number is dialled: the click starts an ACTION_DIAL intent with the number as a
        // tel: URI.
        intro.findViewById(R.id.shop_desc_phone).performClick();
        Intent dial = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001111", dial.getDataString());

        intro.findViewById(R.id.shop_desc_collect).performClick();
        assertTrue(Host.toast("收藏成功"));

        intro.findViewById(R.id.shop_desc_zizhi).performClick();
        Activity licences = Host.next(intro, 10000);
        final ListView list = (ListView) licences.findViewById(R.id.zizhi_list);
        // The licence list fills after the screen opens, so the test waits for an adapter with two
        // rows in view.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == 2;
            }
        }, 10000));
        // The second licence row, position 1, opens the image screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity image = Host.next(licences, 10000);
        assertEquals(ImageActivity.class, image.getClass());
        assertTrue(Host.texts(image).containsAll(Arrays.asList("资质图片", "下载")));
    }

    @Test
    public void aMissingPhoneOrOneThatIsNoMobileIsNotDialled() throws Exception {
        // The phone is emptied before the shop page opens; row 1 leads to the shop edited here,
        // whose intro shows 95%.
        mall.store().shops.get(2002).put("phone", "");
        Activity shop = shop(1);
        Activity intro = intro(shop);
        assertTrue("好评率：95%", Host.shows(intro, "好评率：95%"));
        intro.findViewById(R.id.shop_desc_phone).performClick();
        assertEquals("暂无电话，请联系网站客服", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // The phone is changed after the shop page is already open; reopening the intro from that
        // page fetches the new number, as the displayed value shows.
        mall.store().shops.get(2002).put("phone", "0571-88880000");
        intro = intro(shop);
        assertTrue("0571-88880000", Host.shows(intro, "0571-88880000"));
        intro.findViewById(R.id.shop_desc_phone).performClick();
        // A landline-style number is displayed but refused with a toast, and nothing is dialled.
        assertEquals("电话有误，请联系网站客服", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
