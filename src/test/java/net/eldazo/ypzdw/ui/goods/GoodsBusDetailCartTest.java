package net.eldazo.ypzdw.ui.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.inRow;
import static net.eldazo.ypzdw.ui.cart.CartFragmentTest.openCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Goods from a goods page into the cart of the mall stand-in, then seen on the cart tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GoodsBusDetailCartTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
    }

    @After
    public void tearDown() {
        mall.stop();
        // The app's crash handler of this sandbox must not take part in later tests' crashes.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void goodsAddedFromTheirPageShowInTheCart() throws Exception {
        // The extras that home's flash-sale row passes for 感冒灵颗粒 at 康源.
        Intent intent = new Intent().putExtra("uid", 2001).putExtra("goodsid", 3001);
        Activity goods = Robolectric.buildActivity(GoodsBusDetailActivity.class, intent).setup().get();
        assertTrue("感冒灵颗粒", Host.shows(goods, "感冒灵颗粒"));
        goods.findViewById(R.id.add_shop_car).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.count_edit)).setText("");
        dialog.findViewById(R.id.add_shop_car).performClick();
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.count_edit)).setText("3");
        dialog.findViewById(R.id.add_shop_car).performClick();
        assertTrue(Host.toast("加入购物车成功"));

        Activity main = openCart("感冒灵颗粒");
        assertEquals("3", ((android.widget.TextView) ((android.view.ViewGroup) inRow(main, "感冒灵颗粒", R.id.countview)).getChildAt(1)).getText().toString());
        assertEquals(3, mall.account("buyer01").cart.get(0).getIntValue("buynum"));
    }
}
