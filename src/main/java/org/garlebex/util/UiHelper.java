package org.garlebex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.huawei.openalliance.ad.inter.data.ImageInfo;

import java.io.InputStream;
import java.net.URL;

public class UiHelper {
    public static final String TAG = "HMS_MEDIA";

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Reads the image at the info's URL (http, https or file) on a worker thread and sets it on
     * the view on the UI thread. A failed read is logged and leaves the view as it was.
     */
    public static void loadImg(final ImageInfo imageInfo, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(imageInfo.getUrl()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "UiHelper -> loadImg failed: " + imageInfo.getUrl() + ", " + e);
                }
            }
        }).start();
    }
}
