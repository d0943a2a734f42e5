/*
 * Drives the address screens against a MallServer started for each test, logged in as buyer01,
 * whose account starts with two addresses. ManagerAddrActivity is reached from MainActivity's
 * profile tab, or built directly with the extras the order form sends. rows waits for the list to
 * show a given count, row flattens one row to text, and save types fields and expects a toast.
 * Assertions compare the screens with the account's addresses list, which the app changes through
 * its requests.
 */
package net.eldazo.ypzdw.ui.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.model.Province;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.wheel.WheelView;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14-J16: the addresses from the my tab, adding and editing one, and picking one at checkout. */
@RunWith(RobolectricTestRunner.class)
public class ManagerAddrActivityTest {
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

    /**
     * Taps the profile tab, then its shipping-address entry, and returns the activity that was
     * started, or null if none starts within 5 s.
     */
    private static Activity managerFrom(Activity main) throws Exception {
        main.findViewById(R.id.radio_profile).performClick();
        main.findViewById(R.id.mannage_shipping_address).performClick();
        return Host.next(main, 5000);
    }

    /** The list's rows once the list shows count of them. */
    private static ViewGroup rows(Activity manager, final int count) throws Exception {
        final ViewGroup list = (ViewGroup) manager.findViewById(R.id.address_listview);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold, so a hidden list, or one still holding a different
                // number of rows from before a reload, does not pass.
                return list.isShown() && list.getChildCount() == count;
            }
        }, 10000));
        return list;
    }

    private static String row(ViewGroup list, int i) {
        View row = list.getChildAt(i);
        // Joins name, phone, address text and checkbox state with spaces, e.g. "李华 13500135000 浙江省
        // 杭州市 西湖区 文三路20号 false" for a row that is not the default.
        return ((TextView) row.findViewById(R.id.addr_list_name)).getText() + " " + ((TextView) row.findViewById(R.id.addr_list_phone)).getText()
                + " " + ((TextView) row.findViewById(R.id.addr_list_addr)).getText() + " " + ((CheckBox) row.findViewById(R.id.addr_list_check)).isChecked();
    }

    @Test
    public void theListShowsTheDefaultFirstAndSetsTheDefaultAndDeletes() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup list = rows(managerFrom(main), 2);
        // The default address is listed first. Its checkbox is disabled, so tapping it cannot
        // unset the default.
        assertEquals("张明 13800138000 广东省 广州市 天河区 天河路100号 true", row(list, 0));
        assertEquals("李华 13500135000 浙江省 杭州市 西湖区 文三路20号 false", row(list, 1));
        assertFalse(list.getChildAt(0).findViewById(R.id.addr_list_check).isEnabled());

        // Checking the second row makes it the default. The store keeps its order, so the flag
        // moves from index 0 to index 1 there.
        list.getChildAt(1).findViewById(R.id.addr_list_check).performClick();
        assertTrue("设置默认地址成功！", Host.toast("设置默认地址成功！"));
        assertEquals(1, mall.account("buyer01").addresses.get(1).getIntValue("isdefault"));
        assertEquals(0, mall.account("buyer01").addresses.get(0).getIntValue("isdefault"));

        // Reopening the screen from main reloads the list, now with the new default on top.
        list = rows(managerFrom(main), 2);
        assertEquals("李华 13500135000 浙江省 杭州市 西湖区 文三路20号 true", row(list, 0));
        list.getChildAt(0).findViewById(R.id.addr_list_del).performClick();
        assertTrue("删除地址成功！", Host.toast("删除地址成功！"));
        // After the first delete's toast, one row is left, so index 0 is now the other address.
        list.getChildAt(0).findViewById(R.id.addr_list_del).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mall.account("buyer01").addresses.isEmpty();
            }
        }, 10000));
        // A new screen is opened, so the empty state comes from a list request that returns no
        // addresses.
        final Activity manager = managerFrom(main);
        // The empty view shows once the list's own answer is back.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.findViewById(R.id.address_no_address).isShown();
            }
        }, 10000);
        // The wait's result is not asserted. These checks require the empty view to be shown and
        // the list layout to be hidden.
        assertTrue(manager.findViewById(R.id.address_no_address).isShown());
        assertFalse(manager.findViewById(R.id.address_list_layout).isShown());
    }

    @Test
    public void twoRowsDeletedBeforeEitherAnswerBothGo() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup list = rows(managerFrom(main), 2);
        List<JSONObject> stored = mall.account("buyer01").addresses;
        // The loop below neither idles the looper nor asserts. It exits once the store holds one
        // address and the main looper has work queued, or after 10 s, so the second tap meets a
        // list still showing two rows.
        list.getChildAt(0).findViewById(R.id.addr_list_del).performClick();
        // the first answer waits on the main looper while the second row is tapped
        for (long end = System.currentTimeMillis() + 10000; (stored.size() != 1 || shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        list.getChildAt(1).findViewById(R.id.addr_list_del).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 0;
            }
        }, 10000));
        // Both deletions must take effect: no rows are left on screen and none in the store.
        assertTrue(stored.isEmpty());
    }

    /** Types (id, text pairs), taps 保存 and expects the tip. */
    private static void save(Activity add, String tip, Object... inputs) throws Exception {
        // Fields not named keep their earlier text, so each call adds to what earlier calls typed.
        for (int i = 0; i < inputs.length; i += 2)
            ((EditText) add.findViewById((Integer) inputs[i])).setText((String) inputs[i + 1]);
        add.findViewById(R.id.add_addr_save).performClick();
        assertTrue(tip, Host.toast(tip));
    }

    @Test
    public void anAddressIsAddedWithItsAreaFromTheWheelsAndEdited() throws Exception {
        // With IS_FIRST false, WelcomeActivity moves on to MainActivity, which is waited for up to
        // 15 s.
        PreferenceUtil.commitBoolean(Constant.IS_FIRST, false);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity main = Host.next(welcome, 15000);
        assertEquals(MainActivity.class, main.getClass());
        Activity manager = managerFrom(main);
        rows(manager, 2);
        // The area tables load slowly, as on a busy device: the field opens the wheels once they are in.
        final Medicinal app = (Medicinal) RuntimeEnvironment.getApplication();
        // The test thread holds a database transaction from before the add screen opens until
        // after the check, and while it is held the area field must be disabled.
        app.session.getDatabase().beginTransaction();
        manager.findViewById(R.id.address_list_add).performClick();
        final Activity add = Host.next(manager, 5000);
        assertFalse(add.findViewById(R.id.add_addr_area).isEnabled());
        app.session.getDatabase().endTransaction();
        // Each call adds one field and expects the next validation tip: empty name, empty phone, a
        // phone number the app rejects, then a missing area once the second number is accepted.
        save(add, "收货姓名不能为空");
        save(add, "手机号码不能为空", R.id.add_addr_name, "王五");
        save(add, "请输入正确的手机号码！", R.id.add_addr_phone, "17012345678");
        save(add, "所在地区不能为空", R.id.add_addr_phone, "14712345678");

        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows in the province table and an enabled field are both awaited, because the
                // province wheel's position is looked up in loadAll below.
                return app.session.getProvinceDao().count() > 0 && add.findViewById(R.id.add_addr_area).isEnabled();
            }
        }, 10000));
        add.findViewById(R.id.add_addr_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Province> provinces = app.session.getProvinceDao().loadAll();
        // The wheels are set by position, so the province's index is found in loadAll's order.
        // City and district are fixed positions 1 and 2, confirmed by the area text that is
        // asserted.
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getC() == 440000)
                ((WheelView) dialog.findViewById(R.id.province)).setCurrentItem(i);
        }
        ((WheelView) dialog.findViewById(R.id.city)).setCurrentItem(1);
        ((WheelView) dialog.findViewById(R.id.district)).setCurrentItem(2);
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("广东省 深圳市 南山区", ((TextView) add.findViewById(R.id.add_addr_area)).getText().toString());
        save(add, "地址不能为空");
        ((CheckBox) add.findViewById(R.id.add_addr_check)).setChecked(true);
        save(add, "添加地址成功！", R.id.add_addr_area_name, "深南大道1号");
        assertTrue(add.isFinishing());
        // The new address is appended at index 2 in the store, and its area is stored as a code
        // rather than the names shown.
        JSONObject added = mall.account("buyer01").addresses.get(2);
        assertEquals("王五 14712345678 440305 深南大道1号 1", added.getString("uname") + " " + added.getString("phone") + " "
                + added.get("area") + " " + added.getString("address") + " " + added.get("isdefault"));

        // The checked box made the new address the default, so it leads the list and the former
        // default moves to second.
        ViewGroup list = rows(managerFrom(main), 3);
        assertEquals("王五 14712345678 广东省 深圳市 南山区 深南大道1号 true", row(list, 0));
        assertEquals("张明 13800138000 广东省 广州市 天河区 天河路100号 false", row(list, 1));
        list.getChildAt(1).findViewById(R.id.addr_list_editor).performClick();
        Activity edit = Host.next(main, 5000);
        assertEquals("广东省 广州市 天河区", ((TextView) edit.findViewById(R.id.add_addr_area)).getText().toString());
        assertEquals("天河路100号", ((TextView) edit.findViewById(R.id.add_addr_area_name)).getText().toString());
        save(edit, "修改地址成功！", R.id.add_addr_name, "张明明");
        // Only the name was changed on the edit screen; the area code stays and the default flag
        // is now 0.
        assertEquals("张明明 440106 0", mall.account("buyer01").addresses.get(0).getString("uname") + " "
                + mall.account("buyer01").addresses.get(0).get("area") + " " + mall.account("buyer01").addresses.get(0).get("isdefault"));
    }

    /** Opens the picker as the order form does, its current choice being the default address. */
    private Activity pickerFromTheOrderForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerAddrActivity.class);
        intent.putExtra("ischeck", 1);
        // substring(4) strips the four-character label, leaving just the name.
        intent.putExtra("name", "收货人：张明".substring(4));
        intent.putExtra("address", "广东省 广州市 天河区");
        intent.putExtra("phone", "13800138000");
        intent.putExtra("attrid", 1);
        // ischeck 1 opens the screen for picking, and the other extras describe the current
        // choice, here the default address with id 1.
        return Robolectric.buildActivity(ManagerAddrActivity.class, intent).setup().get();
    }

    @Test
    public void pickingAnAddressAtCheckoutReturnsItAndBackReturnsTheFormerChoice() throws Exception {
        Activity picker = pickerFromTheOrderForm();
        // Tapping a row returns RESULT_OK with that address's id, name, phone and area names, here
        // id 2 for 李华.
        rows(picker, 2).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("2 李华 13500135000 浙江省 杭州市 西湖区 文三路20号", result.getIntExtra("id", -1) + " " + result.getStringExtra("name") + " "
                + result.getStringExtra("phone") + " " + result.getStringExtra("areaname"));

        picker = pickerFromTheOrderForm();
        rows(picker, 2);
        // Back also returns RESULT_OK, carrying the choice the screen was opened with.
        picker.findViewById(R.id.title_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        result = shadowOf(picker).getResultIntent();
        assertEquals("1 张明 13800138000 广东省 广州市 天河区", result.getIntExtra("id", -1) + " " + result.getStringExtra("name") + " "
                + result.getStringExtra("phone") + " " + result.getStringExtra("areaname"));
    }
}
