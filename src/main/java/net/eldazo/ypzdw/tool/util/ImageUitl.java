/*
 * Wraps Fresco so pages can show pictures in drawee views or receive a decoded bitmap. load only
 * sets the URI. loadOri also builds a controller whose listener resizes the view once the final
 * image is known. loadBitmap goes through the image pipeline and hands the result to a listener on
 * the UI thread.
 */
package net.eldazo.ypzdw.tool.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Image loading through Fresco. Any URI Fresco knows works (http, file://, res://package/id);
 * a null or empty URL leaves the view's placeholder.
 */
public class ImageUitl {

    public interface ImageLoadListener {
        void loadBitmap(Bitmap bitmap);
    }

    public static void load(String url, SimpleDraweeView view) {
        // Empty strings are mapped to null before they reach Fresco.
        view.setImageURI(StringUtil.isEmpty(url) ? null : url);
    }

    /** Loads the picture and gives the view the picture's own aspect ratio. */
    public static void loadOri(String url, final SimpleDraweeView view) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(StringUtil.isEmpty(url) ? null : url)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        // The height check avoids dividing by zero; an 800x400 picture gives a
                        // ratio of 2.0, so the view's height becomes half its width.
                        if (info != null && info.getHeight() > 0) {
                            view.setAspectRatio((float) info.getWidth() / info.getHeight());
                        }
                    }
                })
                .build());
    }

    /** Decodes the picture and hands the bitmap to the listener on the main thread. */
    public static void loadBitmap(String url, final ImageLoadListener listener) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // Requests a decoded image with no caller context object.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), null);
        // The bitmap is only valid during the callback; Fresco may release it afterwards, so a
        // listener that needs it later should copy it.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Runs on the UI thread because of the executor passed below.
                listener.loadBitmap(bitmap);
            }

            // Failures are ignored, so the listener is not called at all when the fetch fails.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
