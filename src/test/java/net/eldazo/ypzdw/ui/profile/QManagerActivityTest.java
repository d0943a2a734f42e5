/*
 * Tests the qualification manager opened from the profile tab: its rows, the actions each row
 * offers, and picture uploads through Pictures. setUp starts the server, registers the Pictures
 * media provider and logs in. open() goes from main to the profile tab to the upload entry, then
 * waits until the list shows four rows and the count text. The rows, by position, are approved,
 * rejected, expired and not uploaded, while the account on the server starts with three aptitudes.
 */
package net.eldazo.ypzdw.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.register.Pictures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the qualifications of the account, from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class QManagerActivityTest {
    private MallServer mall;

    @Before
    public void setUp() throws Exception {
        mall = Host.startMall();
        // The media provider has to be registered before a screen asks for a gallery pick or a
        // camera file.
        Pictures.install();
        Host.logIn(mall, "buyer01");
        PreferenceUtil.commitBoolean(Constant.IS_DETAIL, true);
    }

    @After
    public void tearDown() {
        mall.stop();
        // The app's crash handler of this sandbox must not take part in later tests' crashes.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private Activity open() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_profile).performClick();
        // Runs the main-thread work queued by the tab switch before the upload entry is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.profile_upload).performClick();
        final Activity manager = Host.next(main, 1000);
        assertEquals(QManagerActivity.class, manager.getClass());
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four rows together with 资质份数：4 份 means the list has loaded from the server.
                return ((RecyclerView) manager.findViewById(R.id.qualify_view)).getChildCount() == 4
                        && Host.texts(manager).contains("资质份数：4 份");
            }
        }, 10000));
        return manager;
    }

    private static View row(Activity manager, int position) {
        // position is the child index in the list, which matches the row order listed for this
        // screen.
        return ((RecyclerView) manager.findViewById(R.id.qualify_view)).getChildAt(position);
    }

    @Test
    public void theRowsShowTheirStateAndEachActionChangesThem() throws Exception {
        Activity manager = open();
        List<String> texts = Host.texts(manager);
        assertTrue(texts.contains("审核通过"));
        assertTrue(texts.contains("有效期：2020.01.01~2030.12.31"));
        assertTrue(texts.contains("审核未通过"));
        assertTrue(texts.contains("原因：图片模糊，请重新上传"));
        assertTrue(texts.contains("资质过期"));
        assertTrue(texts.contains("未上传"));
        assertTrue(texts.contains("邮寄地址：广州市天河区中山大道88号资质审核部"));

        // the large image of the approved one
        row(manager, 0).findViewById(R.id.item_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.large_image).performClick();
        Intent large = shadowOf(manager).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), large.getComponent().getClassName());
        // The large image link is the server address followed by the file path of aptitude 501.
        assertEquals(mall.url() + "/files/?name=aptitude-501.png", large.getStringExtra("pic"));

        // the template of the one not uploaded, into the YPZDW folder
        row(manager, 3).findViewById(R.id.item_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_temp).performClick();
        assertTrue(Host.toast("下载成功，文件地址为：/SD卡/YPZDW"));
        // The template is written under the external storage directory in YPZDW, the folder the
        // toast names.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "YPZDW/采购委托书.jpg").length() > 0);

        // the expired one deleted
        row(manager, 2).findViewById(R.id.item_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_del).performClick();
        assertTrue(Host.toast("删除成功"));
        // Deleting the expired row leaves two of the three aptitudes on the server.
        assertEquals(2, mall.account("buyer01").aptitudes.size());

        // the rejected one, a new picture from the gallery: pending, without the old reason
        row(manager, 1).findViewById(R.id.qualify_item_image).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.galley).performClick();
        // The gallery answer points at scan.png, a small file written by Pictures.file, which the
        // provider returns for the picked content URI.
        Pictures.gallery(manager, Pictures.file(new File(Environment.getExternalStorageDirectory(), "scan.png")));
        assertTrue(Host.toast("资质信息修改成功"));
        final Activity screen = manager;
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "待审核".equals(((TextView) row(screen, 1).findViewById(R.id.item_state)).getText().toString());
            }
        }, 10000));
        assertFalse(Host.texts(manager).contains("原因：图片模糊，请重新上传"));
        // After the deletion, the rejected aptitude sits at index 1 of the server list, and its
        // status 0 matches the 待审核 shown on screen.
        assertEquals(0, mall.account("buyer01").aptitudes.get(1).getIntValue("status"));
    }

    @Test
    public void cancellingTheCameraUploadsNothing() throws Exception {
        Activity manager = open();
        row(manager, 3).findViewById(R.id.qualify_item_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Pictures.camera(manager, Activity.RESULT_CANCELED);
        // The wait ends early only if an upload's progress dialog appears; its result is ignored
        // because the next line checks the same thing.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
            }
        }, 2000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The account still holds its three aptitudes.
        assertEquals(3, mall.account("buyer01").aptitudes.size());
    }
}
