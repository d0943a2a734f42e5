/*
 * Exercises the settings screen reached from the my tab of MainActivity, against a local mall
 * server with buyer01 logged in. setUp selects the profile tab. settings() clicks the settings
 * entry there and returns the screen it starts, so each call opens a new instance that reads saved
 * state again. The tests cover the message-alert switch and its stored preference, clearing the
 * image cache, the about page, and dialling customer service through a confirm dialog. A last test
 * covers logging out, which must clear the stored session and user name and close the screens.
 */
package net.eldazo.ypzdw.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.widget.ShSwitchView;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.profile.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the settings screen from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private MallServer mall;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        Host.logIn(mall, "buyer01");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings entry lives on the profile tab, so that tab is selected before any test
        // clicks the entry.
        main.findViewById(R.id.radio_profile).performClick();
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    private Activity settings() throws Exception {
        main.findViewById(R.id.settings).performClick();
        return Host.next(main, 5000);
    }

    @Test
    public void theAlertSwitchShowsWhatWasSaved() throws Exception {
        ShSwitchView alert = (ShSwitchView) settings().findViewById(R.id.sw_msg_alert);
        // With nothing saved, the switch starts on, which matches the default of true used when
        // "MsgAlert" is read.
        assertTrue(alert.isOn());
        alert.performClick();
        assertFalse(PreferenceUtil.getBoolean("MsgAlert", true));
        // A new settings screen must show the saved false rather than fall back to on.
        assertFalse(((ShSwitchView) settings().findViewById(R.id.sw_msg_alert)).isOn());
    }

    @Test
    public void theCacheIsClearedAboutShownAndTheServicePhoneDialled() throws Exception {
        Activity settings = settings();
        // The test makes this file itself so that the image_cache folder holds something for the
        // clear action to remove.
        File cached = new File(settings.getCacheDir(), "image_cache/1.cnt");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.clear_pic_cache).performClick();
        assertEquals("已经清除啦", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        settings.findViewById(R.id.profile_about).performClick();
        Activity about = Host.next(settings, 5000);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(Host.texts(about).contains("关于我们"));

        settings.findViewById(R.id.customer_service).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // Confirming closes the dialog and starts an ACTION_DIAL intent for the service number, so
        // the dialler opens rather than a direct call.
        call.findViewById(R.id.sure).performClick();
        assertFalse(call.isShowing());
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getData().toString());
    }

    @Test
    public void loggingOutLeadsToLogInWithTheSessionGone() throws Exception {
        // Set beforehand so that reading false after logout shows that logging out reset the flag,
        // not that it was never set.
        PreferenceUtil.commitBoolean("is_detail", true);
        Activity settings = settings();
        settings.findViewById(R.id.logout).performClick();
        Activity login = Host.next(settings, 5000);
        assertEquals(LoginActivity.class, login.getClass());
        // Logging out finishes both the home screen and settings, so only the login screen is
        // left.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals("", PreferenceUtil.getString(Constant.SESSION, ""));
        assertEquals("", PreferenceUtil.getString("username", ""));
        assertFalse(PreferenceUtil.getBoolean("is_detail", false));
    }
}
