/*
 * Runs the registration flow against the mall server. RegPhoneActivity checks the phone and its
 * code. RegisterActivity sends the account with the area the location gives. RegDetailActivity
 * saves the company details with an area picked from wheels. QualifyActivity takes a qualification
 * upload and then leads to main. sentCode reads codes from the server's store by phone and
 * business type, and pictures come from the Pictures provider registered in setUp. The other tests
 * take single steps alone: failing inputs, a failed first location, and a cancelled camera.
 */
package net.eldazo.ypzdw.ui.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.eldazo.mall.MallServer;
import net.eldazo.mall.Store;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.model.Province;
import net.eldazo.ypzdw.temp.User;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.wheel.WheelView;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: a buyer registers from the log-in screen's link through the four steps. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The phone used by each step; registering() also puts it on the user handed to the account
     * step.
     */
    private static final String PHONE = "13912345678";
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Pictures.install();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code that the stand-in sent to the phone for that business. */
    static String sentCode(MallServer mall, String phone, int busitype) {
        // Codes are stored under the key phone/busitype, for example 13912345678/3 for the code
        // that the phone step here checks.
        return mall.store().codes.get(phone + "/" + busitype);
    }

    @Test
    public void aBuyerRegistersInFourStepsFromTheLogInScreen() throws Exception {
        // With IS_FIRST false, the welcome screen is expected to lead to the log-in screen, which
        // the next assert checks.
        PreferenceUtil.commitBoolean(Constant.IS_FIRST, false);
        Activity login = Host.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 15000);
        assertEquals(LoginActivity.class, login.getClass());
        // other_text on the log-in screen is the register link.
        login.findViewById(R.id.other_text).performClick();

        // 1. the phone and its code
        Activity phone = Host.next(login, 1000);
        assertEquals(RegPhoneActivity.class, phone.getClass());
        type(phone, R.id.reg_pNum, PHONE);
        phone.findViewById(R.id.reg_get_code).performClick();
        assertTrue(Host.toast("正在发送验证码"));
        TextView getCode = (TextView) phone.findViewById(R.id.reg_get_code);
        // After sending, the button counts down in seconds and stays disabled while it does.
        assertTrue(getCode.getText().toString().endsWith("秒"));
        assertFalse(getCode.isEnabled());
        type(phone, R.id.reg_code, sentCode(mall, PHONE, 3));
        phone.findViewById(R.id.reg_next).performClick();

        // 2. the account, in the area that the location gives (北京市 市辖区 东城区)
        final Activity register = Host.next(phone, 10000);
        assertEquals(RegisterActivity.class, register.getClass());
        account(register);
        // The area tables load slowly, as on a busy device: the field opens the wheels once they are in.
        ((Medicinal) RuntimeEnvironment.getApplication()).session.getDatabase().beginTransaction();
        final Activity detail = Host.next(register, 10000);
        assertEquals(RegDetailActivity.class, detail.getClass());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Store.Account account = mall.account("xinkang01");
        // The area code comes from the location, and the mobile comes from the first step.
        assertEquals(110101, account.areacode);
        assertEquals(PHONE, account.mobile);

        // 3. the details, the area picked in the wheels
        assertFalse(detail.findViewById(R.id.reg_square).isEnabled());
        ((Medicinal) RuntimeEnvironment.getApplication()).session.getDatabase().endTransaction();
        // reg_org is clicked before the fields are typed; the saved account then shows utype 2.
        detail.findViewById(R.id.reg_org).performClick();
        type(detail, R.id.reg_company, "新康药房");
        type(detail, R.id.reg_contact, "李新");
        type(detail, R.id.reg_tcode, "13800138000");
        // The area field becomes enabled only after endTransaction lets the area tables be read.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.reg_square).isEnabled();
            }
        }, 10000));
        // Besides the field being enabled, the screen's province, city and district maps have to
        // be completely filled.
        assertTrue(areasLoaded(detail));
        detail.findViewById(R.id.reg_square).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        ((WheelView) area.findViewById(R.id.province)).setCurrentItem(provinceIndex("广东省"));
        ((WheelView) area.findViewById(R.id.district)).setCurrentItem(2);
        // With 广东省 picked and the district wheel at position 2, the field reads 广东省 广州市 天河区 and
        // the saved area code is 440106.
        area.findViewById(R.id.sure).performClick();
        assertEquals("广东省 广州市 天河区", ((TextView) detail.findViewById(R.id.reg_square)).getText().toString());
        detail.findViewById(R.id.reg_next).performClick();
        Activity qualify = Host.next(detail, 10000);
        assertEquals(QualifyActivity.class, qualify.getClass());
        assertEquals("资料保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新康药房", account.company);
        assertEquals("李新", account.linkname);
        assertEquals(440106, account.areacode);
        assertEquals(2, account.utype);
        assertEquals(1, account.approvestatus);

        // 4. the qualifications: one uploaded from the camera
        final RecyclerView rows = (RecyclerView) qualify.findViewById(R.id.layout_recycler);
        // All four qualification rows must be laid out before one of them is clicked.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 4;
            }
        }, 10000));
        assertTrue(Host.texts(qualify).contains("上传营业执照"));
        qualify.findViewById(R.id.commit_qualify).performClick();
        // Committing is refused until at least one qualification has been uploaded.
        assertEquals("请先上传资质", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The camera answers OK, so a picture is written to the output file the screen asked for.
        Pictures.camera(qualify, Activity.RESULT_OK);
        assertTrue(Host.toast("资质信息修改成功"));
        assertEquals(1, account.aptitudes.size());
        // The row at position 1 gives typeid 2, and the new upload waits for approval with status
        // 0.
        assertEquals(2, account.aptitudes.get(0).getIntValue("typeid"));
        assertEquals(0, account.aptitudes.get(0).getIntValue("status"));
        qualify.findViewById(R.id.commit_qualify).performClick();
        assertEquals(MainActivity.class, Host.next(qualify, 1000).getClass());
    }

    @Test
    public void thePhoneStepRefusesAWrongCodeAndAnotherBusinesssCode() throws Exception {
        // The screen is built directly, without the log-in path and without a user extra.
        Activity phone = Robolectric.buildActivity(RegPhoneActivity.class).setup().get();
        phone.findViewById(R.id.reg_get_code).performClick();
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.reg_pNum, "1391234567");
        phone.findViewById(R.id.reg_get_code).performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.reg_pNum, PHONE);
        type(phone, R.id.reg_code, "12345");
        phone.findViewById(R.id.reg_next).performClick();
        // A five-digit code typed before any code was requested gets 验证码输入不正确, while the wrong
        // six-digit codes below get 验证码错误.
        assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());

        phone.findViewById(R.id.reg_get_code).performClick();
        assertTrue(Host.toast("正在发送验证码"));
        // A code for business 2 is planted for the same phone, so the step has to check the
        // business as well as the phone.
        mall.store().codes.put(PHONE + "/2", "246810");
        String code = sentCode(mall, PHONE, 3);
        // The first wrong code always differs from the sent one: it is 000000, or 000001 when the
        // sent code happens to be 000000.
        for (String wrong : new String[]{code.equals("000000") ? "000001" : "000000", "246810"}) {
            type(phone, R.id.reg_code, wrong);
            phone.findViewById(R.id.reg_next).performClick();
            assertTrue(Host.toast("验证码错误"));
            // Resetting the toasts makes the next round's Host.toast check see only its own tip.
            ShadowToast.reset();
        }
        // Neither wrong code let the step start the next screen.
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void theAccountStepKeepsToItsRulesAndRefusesATakenName() throws Exception {
        final Activity register = Robolectric.buildActivity(RegisterActivity.class, registering()).setup().get();
        // Each row holds username, password, confirmation and the expected tip, tried in order.
        // For example, xk01 has 4 characters, one below the minimum of 5.
        String[][] cases = {
                {"", "abc12345", "abc12345", "用户名不能为空"},
                {"新康01", "abc12345", "abc12345", "用户名必须是英文或者数字"},
                {"xk01", "abc12345", "abc12345", "用户名长度必须在5-20个字符之间"},
                {"xinkang01", "", "", "密码不能为空"},
                {"xinkang01", "abc12", "abc12", "密码长度必须在6-18个字符之间"},
                {"xinkang01", "abc12345", "", "确认密码不能为空"},
                {"xinkang01", "abc12345", "abc12346", "输入错误，密码和确认密码不相同"},
        };
        for (String[] each : cases) {
            type(register, R.id.reg_username, each[0]);
            type(register, R.id.reg_psd, each[1]);
            type(register, R.id.reg_repsd, each[2]);
            register.findViewById(R.id.reg_next).performClick();
            assertEquals(each[3], ShadowToast.getTextOfLatestToast());
        }
        // The last case's mismatched confirmation is expected to be cleared from its field.
        assertEquals("", ((EditText) register.findViewById(R.id.reg_repsd)).getText().toString());
        type(register, R.id.reg_username, "buyer01");
        type(register, R.id.reg_repsd, "abc12345");
        // The callable clicks again whenever the latest dialog is not a progress dialog, because
        // the button does nothing until the area code is in. It stops once the taken-name tip
        // appears.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog))
                    register.findViewById(R.id.reg_next).performClick();
                return "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // A refused registration stores no session.
        assertEquals("", PreferenceUtil.getString(Constant.SESSION, ""));
    }

    /**
     * Types the account xinkang01 and taps next until it sends: the button does nothing until the area code is
     * back, and the location comes again each scan span.
     */
    private static void account(final Activity register) throws Exception {
        type(register, R.id.reg_username, "xinkang01");
        type(register, R.id.reg_psd, "abc12345");
        type(register, R.id.reg_repsd, "abc12345");
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each round advances the main looper by 100 ms, so the location client's next
                // scan can deliver a location.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                register.findViewById(R.id.reg_next).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A progress dialog that is showing means the account request has been sent.
                return dialog instanceof ProgressDialog && dialog.isShowing();
            }
        }, 10000));
    }

    private static Intent registering() {
        // The intent carries a User in the form the phone step would pass it on, with the phone
        // set to PHONE.
        Intent intent = new Intent().putExtra("user", new User());
        ((User) intent.getSerializableExtra("user")).phone = PHONE;
        return intent;
    }

    @Test
    public void aFailedFirstLocationIsFollowedByTheNextAndLeavingStopsIt() throws Exception {
        // An empty province makes the first location fail. The property is cleared in finally, so
        // it cannot affect later locations or other tests.
        System.setProperty("location.province", "");
        final Activity register;
        try {
            register = Robolectric.buildActivity(RegisterActivity.class, registering()).setup().get();
            assertTrue(Host.toast("您所在的地区暂未开通"));
        } finally {
            System.clearProperty("location.province");
        }
        // A following location succeeds, so the account still goes through.
        account(register);
        assertTrue(Host.toast("注册成功"));

        // left before its first location
        ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class, registering()).create();
        assertTrue(left.get().mLocationClient.isStarted());
        left.destroy();
        assertFalse(left.get().mLocationClient.isStarted());
    }

    @Test
    public void cancellingTheCameraUploadsNothing() throws Exception {
        // kangtai02 has no qualifications to start with, as the final count of 0 depends on.
        Host.logIn(mall, "kangtai02");
        Activity qualify = Robolectric.buildActivity(QualifyActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) qualify.findViewById(R.id.layout_recycler);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 4;
            }
        }, 10000));
        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Pictures.camera(qualify, Activity.RESULT_CANCELED);
        // The condition is always false, so this runs the looper for the whole 2000. That gives
        // any upload time to show a toast.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, mall.account("kangtai02").aptitudes.size());
    }

    /** Whether the details screen holds every province's cities and every city's districts. */
    private static boolean areasLoaded(Activity detail) throws Exception {
        List<?> provinces = (List<?>) field(detail, "provinces");
        Map<?, ?> cities = (Map<?, ?>) field(detail, "cityMap");
        Map<?, ?> districts = (Map<?, ?>) field(detail, "districtMap");
        // Missing maps, or fewer city entries than provinces, mean loading is not complete.
        if (provinces == null || provinces.isEmpty() || cities == null || districts == null || cities.size() < provinces.size())
            return false;
        int count = 0;
        for (Object each : cities.values())
            count += ((List<?>) each).size();
        // For example, two cities with 3 and 4 districts need exactly 7 district entries.
        return districts.size() == count;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field has to be declared
        // on the activity class and not on a superclass.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static int provinceIndex(String name) {
        // The position in the DAO's loadAll list is used as the province wheel position; the
        // method returns -1 when the name is not there.
        List<Province> provinces = ((Medicinal) RuntimeEnvironment.getApplication()).session.getProvinceDao().loadAll();
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getN().equals(name))
                return i;
        }
        return -1;
    }
}
