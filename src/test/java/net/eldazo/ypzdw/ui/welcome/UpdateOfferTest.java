/*
 * Tests the update offer that the welcome screen makes when the mall reports version 2, named 1.1,
 * with a download URL on this server. The connection type, set through the ConnectivityManager
 * shadow, picks the path: on mobile data a VersionDialog asks first, and on Wi-Fi the download
 * starts at once behind a ProgressDialog. Robolectric's DownloadManager shadow records each
 * request so its count, URI and allowed networks can be checked. LegacyRequest changes how the
 * destination folder is set, so the app's setDestinationInExternalPublicDir call is accepted.
 */
package net.eldazo.ypzdw.ui.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.ui.dialog.VersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1's update offer: a server version newer than the installed one (versionCode 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateOfferTest.LegacyRequest.class)
public class UpdateOfferTest {
    /**
     * The download's folder as the app's own target (SDK 23, external storage of its time) takes
     * it: any folder, where the host's shadow allows only the standard ones of SDK 29 on.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Puts the file under the public directory for dirType, creating the directory first, and
         * hands back the wrapped Request so that the app's chained calls keep working.
         */
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // realObject is the Request this shadow wraps; returning it keeps the builder chain on
            // the real object.
            return ReflectionHelpers.getField(this, "realObject");
        }
    }

    private MallServer mall;
    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        mall.store().version.put("vernumber", 2);
        mall.store().version.put("vername", "1.1");
        mall.store().version.put("url", mall.url() + "/download/ypzdw.apk");
        // With the first-start flag cleared, the splash goes past the guide to the version check.
        PreferenceUtil.commitBoolean(Constant.IS_FIRST, false);
        downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void tearDown() {
        mall.stop();
    }

    /** The device's connection, named as a phone names it ("WIFI", "MOBILE"). */
    private static void network(int type, String name) {
        // newInstance takes no type name, so the name is written into mTypeName below, since the
        // app reads it.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    /** Runs the splash until a dialog shows; the screen never routes on. */
    private Dialog offer(Activity welcome) throws Exception {
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls for up to 15000 until any dialog has appeared.
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 15000));
        // No started activity means the splash held its routing while the offer was open.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void onMobileDataTheDialogOffersTheDownloadOrClosesTheApp() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = offer(welcome);
        assertTrue(dialog instanceof VersionDialog);
        assertEquals("最新版本：1.1", ((TextView) dialog.findViewById(R.id.version_newcode)).getText().toString());
        assertEquals("当前版本：1.0", ((TextView) dialog.findViewById(R.id.version_code)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        // Confirming starts exactly one download.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // confirmed on mobile data, it may run there
        int networks = shadowOf(shadowOf(downloads).getRequest(0)).getAllowedNetworkTypes();
        // NETWORK_MOBILE is a bit in the allowed-types mask, so it is tested with a bitwise and.
        assertTrue((networks & DownloadManager.Request.NETWORK_MOBILE) != 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The offer closes, and the ProgressDialog tracks the download in its place.
        assertFalse(dialog.isShowing());

        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Clearing the recorded dialogs makes offer wait for this start's dialog, not the one left
        // from the first start.
        ShadowDialog.reset();
        offer(again).findViewById(R.id.cancel).performClick();
        assertTrue(again.isFinishing());
        // Cancelling finishes the welcome screen without a second request, so the count stays at
        // 1.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void onWifiTheDownloadStartsAtOnce() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        Dialog dialog = offer(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // On Wi-Fi no question is asked; the first dialog seen is already the progress one.
        assertTrue(dialog instanceof ProgressDialog);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The request downloads the URL the store gave in setUp.
        assertEquals(mall.url() + "/download/ypzdw.apk", shadowOf(request).getUri().toString());
    }
}
