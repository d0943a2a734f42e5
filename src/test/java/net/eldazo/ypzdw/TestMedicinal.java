package net.eldazo.ypzdw;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import net.eldazo.ypzdw.tool.api.API;

import java.lang.reflect.Field;

/**
 * The application under Robolectric: Fresco's SoLoader has no native library folder there, so
 * Fresco starts again with its buffers on the Java heap; and API, which keeps the first context
 * and queue it is given, starts anew with each test's application.
 */
public class TestMedicinal extends Medicinal {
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
    }
}
