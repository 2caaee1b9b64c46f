/*
 * Loads an image from a URL on a new thread, decodes it with BitmapFactory, and posts it to the
 * ImageView on the main looper, the only thread allowed to touch views.
 */
package com.tellerel.sdk2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tellerel.sdk2.utils.log.LogU;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    /**
     * Fetches the image off the main thread and sets it on the view on the main thread.
     */
    public static void loadImage(final String url, final ImageView view) {
        // The Handler is bound to the main looper rather than the caller's looper, so the post
        // lands on the UI thread even when loadImage is called from a worker thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for bytes it cannot decode, and that null is then
                    // set on the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A bad URL or a network or I/O failure is only logged under the tag IMG, and
                    // the view keeps its previous image.
                    LogU.getInstance("IMG").e("load " + url + ": " + e.getMessage());
                }
            }
        }).start();
    }
}
