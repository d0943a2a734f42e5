package net.eldazo.ypzdw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host: the mall stand-in on this machine, API.url pointed at it, screens
 * driven on Robolectric's main looper while requests finish on worker threads.
 */
public class Host {
    public static MallServer startMall() throws Exception {
        MallServer mall = MallServer.start();
        API.url = mall.url();
        return mall;
    }

    /** Logs the account in as LoginActivity does on success: its session and username are stored. */
    public static void logIn(MallServer mall, String uname) {
        PreferenceUtil.commitString(Constant.SESSION, mall.store().login(mall.account(uname)));
        PreferenceUtil.commitString("username", uname);
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Idles until the screen shows all the texts, for at most 10 s; tells whether it did. */
    public static boolean shows(final Activity screen, final String... texts) throws Exception {
        return idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen).containsAll(Arrays.asList(texts));
            }
        }, 10000);
    }

    /** Idles until the latest toast reads the text, for at most 10 s; tells whether it did. */
    public static boolean toast(final String text) throws Exception {
        return idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
    }

    /** Waits for the screen that the given one starts, and brings it up as the system would. */
    public static Activity next(final Activity from, long millis) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        }, millis);
        if (started[0] == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The texts that a person sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves what the screen shows as a PNG (needs Robolectric's native graphics). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Robolectric draws no frames itself: a first one starts what begins when drawn (Fresco's
        // fade-in), then the main clock moves on before the frame that is saved.
        root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
