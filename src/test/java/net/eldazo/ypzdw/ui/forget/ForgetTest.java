/*
 * Tests the two recovery flows reached from the log-in screen against the mall server, which
 * records each verification code it sends in store().codes. The username flow checks that the
 * chosen name comes back to the log-in field. The password flow checks that the new password works
 * and the old one fails. The last test checks that a wrong code, an empty new password, or a phone
 * bound to another account each leaves the password unchanged. code() relies on the request having
 * reached the mall before it reads the stored code.
 */
package net.eldazo.ypzdw.ui.forget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 and J6: a forgotten username and password, from the log-in screen's links. */
@RunWith(RobolectricTestRunner.class)
public class ForgetTest {
    /**
     * buyer01's phone. Test two expects two accounts on it, with kangtai02 second.
     */
    private static final String PHONE = "13800138000";
    private MallServer mall;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for a code on the screen and types the one that the stand-in sent. */
    private void code(Activity screen, int get, int field, int busitype) throws Exception {
        screen.findViewById(get).performClick();
        assertTrue(Host.toast("正在发送验证码"));
        type(screen, field, mall.store().codes.get(PHONE + "/" + busitype));
    }

    @Test
    public void aForgottenUsernameComesBackToTheLogInField() throws Exception {
        login.findViewById(R.id.forget_username).performClick();
        Activity forget = Host.next(login, 1000);
        assertEquals(ForgetUserActivity.class, forget.getClass());
        assertTrue(Host.texts(forget).contains("找回用户名"));
        type(forget, R.id.reg_pNum, PHONE);
        code(forget, R.id.reg_get_code, R.id.reg_code, 2);
        forget.findViewById(R.id.reg_next).performClick();
        assertTrue(Host.toast("验证成功"));
        Dialog users = ShadowDialog.getLatestDialog();
        RecyclerView names = (RecyclerView) users.findViewById(R.id.choise_user);
        shadowOf(Looper.getMainLooper()).idle();
        // Two accounts share the phone. Row 1 is kangtai02.
        assertEquals(2, names.getChildCount());
        names.getChildAt(1).performClick();
        users.findViewById(R.id.login_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forget.isFinishing());
        ShadowActivity shadow = shadowOf(forget);
        // The result is passed back to the log-in screen by hand, because Robolectric does not
        // deliver results between activities itself.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("kangtai02", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void aResetPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        login.findViewById(R.id.forget_psd).performClick();
        Activity forget = Host.next(login, 1000);
        assertEquals(ForgetPsdActivity.class, forget.getClass());
        type(forget, R.id.forget_username, "buyer01");
        type(forget, R.id.forget_newpsd, "newpass1");
        type(forget, R.id.forget_phone, PHONE);
        code(forget, R.id.forget_get_code, R.id.forget_code, 1);
        forget.findViewById(R.id.forget_sure).performClick();
        assertTrue(Host.toast("修改密码成功"));
        assertTrue(forget.isFinishing());

        type(login, R.id.login_username, "buyer01");
        type(login, R.id.login_psd, "123456");
        login.findViewById(R.id.login).performClick();
        // The old password is refused after the reset.
        assertTrue(Host.toast("用户名或密码错误"));
        type(login, R.id.login_psd, "newpass1");
        login.findViewById(R.id.login).performClick();
        Activity main = Host.next(login, 10000);
        assertNotNull(main);
        assertEquals(MainActivity.class, main.getClass());
        // The home tab's requests finish here, not in the next test after the mall has stopped.
        assertTrue(Host.shows(main, "小柴胡颗粒"));
    }

    @Test
    public void aPasswordIsNotResetForAnotherAccountsPhoneOrWithoutItsCode() throws Exception {
        Activity forget = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
        type(forget, R.id.forget_username, "buyer01");
        type(forget, R.id.forget_phone, PHONE);
        type(forget, R.id.forget_code, "12345");
        forget.findViewById(R.id.forget_sure).performClick();
        // The code is checked before the new password, so a wrong code is reported while the
        // password field is still empty.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_code, "123456");
        forget.findViewById(R.id.forget_sure).performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.forget_newpsd, "newpass1");
        type(forget, R.id.forget_phone, "13900001111");
        // A valid code for the other phone leaves the account-to-phone match as the only failing
        // check.
        mall.store().codes.put("13900001111/1", "135790");
        type(forget, R.id.forget_code, "135790");
        forget.findViewById(R.id.forget_sure).performClick();
        assertTrue(Host.toast("用户名与手机号不匹配"));
        // The stored password is still buyer01's old 123456.
        assertEquals("123456", mall.account("buyer01").upwd);
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
