/*
 * Tests the profile screen opened from the profile tab and the edit screens it opens for the
 * contact, phone, address and password. profile() goes from main to the profile tab to the
 * profile, and waits until the contact name has loaded. save() opens an edit screen from a row,
 * types the given texts and taps 保存. closed() waits for that screen to finish and then passes its
 * result back to the profile, because Robolectric does not deliver activity results by itself. The
 * checks then compare the latest toast, the account on the mall server and the text the profile
 * shows.
 */
package net.eldazo.ypzdw.ui.profile;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import net.eldazo.mall.MallServer;
import net.eldazo.mall.Store;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J12: the profile from the my tab, and the screens that change it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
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

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Log in -> main -> the my tab -> the profile, its data shown. */
    static Activity profile() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_profile).performClick();
        main.findViewById(R.id.edit_profile).performClick();
        // The edit_profile click starts the profile activity; Host.next picks it up from main.
        final Activity profile = Host.next(main, 5000);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While the contact name is empty, the profile data has not arrived yet.
                return text(profile, R.id.profile_contact_name).length() > 0;
            }
        }, 10000));
        return profile;
    }

    /** Taps the field, types into the screen it opens (id, text pairs) and taps 保存. */
    static Activity save(Activity profile, int row, Object... inputs) throws Exception {
        profile.findViewById(row).performClick();
        Activity screen = Host.next(profile, 5000);
        // Inputs are read in pairs, id first and then text, so an odd count would run past the end
        // of the array; every caller here passes whole pairs.
        for (int i = 0; i < inputs.length; i += 2)
            ((EditText) screen.findViewById((Integer) inputs[i])).setText((String) inputs[i + 1]);
        // other_text is the 保存 button on each edit screen used here.
        screen.findViewById(R.id.other_text).performClick();
        return screen;
    }

    /** Waits for the screen to close and hands its result to the profile, as the system does. */
    static void closed(Activity profile, final Activity screen) throws Exception {
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing becomes true once the screen calls finish after a successful save.
                return screen.isFinishing();
            }
        }, 10000));
        ShadowActivity shadow = shadowOf(screen);
        // The screen's own intent stands in for the request, and its result code and data reach
        // the profile the way onActivityResult would receive them.
        shadowOf(profile).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void theProfileShowsTheAccount() throws Exception {
        Activity profile = profile();
        assertEquals("康泰大药房", text(profile, R.id.profile_company_name));
        assertEquals("张明", text(profile, R.id.profile_contact_name));
        assertEquals("13800138000", text(profile, R.id.profile_phone_content));
        assertEquals("广东省 广州市 天河区", text(profile, R.id.profile_address_content));
    }

    @Test
    public void aNewContactIsSavedAndShown() throws Exception {
        Activity profile = profile();
        // The contact is expected to be trimmed before saving: " 王小五 " is stored and shown as 王小五.
        Activity contact = save(profile, R.id.profile_contact, R.id.edit_contact, " 王小五 ");
        closed(profile, contact);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王小五", mall.account("buyer01").linkname);
        assertEquals("王小五", text(profile, R.id.profile_contact_name));
    }

    @Test
    public void aNewPhoneIsSavedWithTheCodeSentToItAndShown() throws Exception {
        Activity profile = profile();
        profile.findViewById(R.id.profile_phone).performClick();
        Activity phone = Host.next(profile, 5000);
        ((EditText) phone.findViewById(R.id.reg_pNum)).setText("13900139000");
        phone.findViewById(R.id.reg_get_code).performClick();
        assertTrue(Host.toast("正在发送验证码"));
        ((EditText) phone.findViewById(R.id.reg_code)).setText(mall.store().codes.get("13900139000/4"));
        phone.findViewById(R.id.other_text).performClick();
        closed(profile, phone);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900139000", mall.account("buyer01").mobile);
        assertEquals("13900139000", text(profile, R.id.profile_phone_content));
    }

    @Test
    public void aNewStreetIsSavedAndTheNextEditStartsFromIt() throws Exception {
        Activity profile = profile();
        Activity address = save(profile, R.id.profile_address, R.id.detail_address, "体育西路1号");
        // The area shows the account's current value and is disabled, so only the street can be
        // edited here.
        assertEquals("广东省 广州市 天河区", text(address, R.id.choise_area));
        assertFalse(address.findViewById(R.id.choise_area).isEnabled());
        closed(profile, address);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("体育西路1号", mall.account("buyer01").street);
        // Reopening the address screen shows the street just saved, which shows that the edit
        // screen reads the updated account.
        profile.findViewById(R.id.profile_address).performClick();
        assertEquals("体育西路1号", text(Host.next(profile, 5000), R.id.detail_address));
    }

    @Test
    public void theOldPasswordMustBeRightToChangeIt() throws Exception {
        Activity profile = profile();
        // 1234567 is not the account's password, so the change is refused and the screen stays
        // open; 123456 then succeeds.
        Activity psd = save(profile, R.id.profile_psd, R.id.old_psd, "1234567", R.id.new_psd, "abcdef");
        assertTrue(Host.toast("原密码错误"));
        assertFalse(psd.isFinishing());
        ((EditText) psd.findViewById(R.id.old_psd)).setText("123456");
        psd.findViewById(R.id.other_text).performClick();
        closed(profile, psd);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", mall.account("buyer01").upwd);
    }

    /** Types (id, text pairs), taps 保存 and expects the tip, the screen staying open. */
    private static void tip(Activity screen, String tip, Object... inputs) throws Exception {
        for (int i = 0; i < inputs.length; i += 2)
            ((EditText) screen.findViewById((Integer) inputs[i])).setText((String) inputs[i + 1]);
        screen.findViewById(R.id.other_text).performClick();
        // The condition never holds, so this runs the looper for the whole span of 200. That gives
        // a request time to come back, if one was sent.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 200);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // The screen is still open, so no save went through.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theEditScreensTipEmptyOrWrongInputAndSendNothing() throws Exception {
        Activity profile = profile();
        // Two spaces count as empty, so the contact is refused as empty; a single character, 王, is
        // below the 2-character minimum.
        Activity contact = save(profile, R.id.profile_contact, R.id.edit_contact, "  ");
        tip(contact, "修改的联系人不能为空");
        tip(contact, "联系人姓名必须在2~10个字符之间", R.id.edit_contact, "王");
        Activity address = save(profile, R.id.profile_address, R.id.detail_address, " ");
        tip(address, "详细地址不能为空");
        Activity psd = save(profile, R.id.profile_psd);
        tip(psd, "原密码不能为空");
        // Typed texts stay in their fields between tips, so each step changes only one field. Old
        // password 12345 is too short. Old 123456 with an empty new password is refused. New abcde
        // is too short. New "123456 " still counts as the old password despite its trailing space.
        tip(psd, "密码长度必须在6-18个字符之间", R.id.old_psd, "12345");
        tip(psd, "新密码不能为空", R.id.old_psd, "123456");
        tip(psd, "密码长度必须在6-18个字符之间", R.id.new_psd, "abcde");
        tip(psd, "新密码和原密码不能相同", R.id.new_psd, "123456 ");
        Activity phone = save(profile, R.id.profile_phone);
        tip(phone, "电话不能为空");
        // 2380013800 is refused as a phone number; a valid number then fails because the code is
        // empty.
        tip(phone, "请输入正确手机号码", R.id.reg_pNum, "2380013800");
        tip(phone, "验证码不能为空", R.id.reg_pNum, "13900139000");
        ((EditText) phone.findViewById(R.id.reg_pNum)).setText("13800138000");
        phone.findViewById(R.id.reg_get_code).performClick();
        assertEquals("手机号并无改动，无需发送验证码", ShadowToast.getTextOfLatestToast());
        Store.Account account = mall.account("buyer01");
        // None of the refused inputs reached the server: each field still holds its seeded value.
        assertEquals("张明 天河路100号 123456 13800138000", account.linkname + " " + account.street + " " + account.upwd + " " + account.mobile);
    }
}
