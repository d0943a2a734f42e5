package net.eldazo.ypzdw;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import net.eldazo.ypzdw.tool.api.API;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The application under Robolectric: Fresco's SoLoader has no native library folder there, so
 * Fresco starts again with its buffers on the Java heap; and API, which keeps the first context
 * and queue it is given, starts anew with each test's application.
 *
 * Each test is its own run of the app: when Robolectric ends the test (onTerminate), the screens
 * it left up are destroyed, so that nothing they started (the home tab's countdown) acts in the
 * tests after it.
 */
public class TestMedicinal extends Medicinal implements Application.ActivityLifecycleCallbacks {
    static {
        // The app and the mall stand-in count flash sales within the local day. The tests run in
        // a time zone where they start at 08:00 local time whatever the hour, so no test meets
        // midnight or a day that has only seconds left for its sales.
        long minutes = Math.floorMod(8 * 60 - System.currentTimeMillis() / 60000, 1440);
        if (minutes >= 720) {
            minutes -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
    }

    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field instance = API.class.getDeclaredField("mAPI");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        List<Activity> left = new ArrayList<>(open);
        Collections.reverse(left);
        for (Activity activity : left) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        open.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        open.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
