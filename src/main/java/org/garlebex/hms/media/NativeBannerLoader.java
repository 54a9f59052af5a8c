/*
 * Loads a native ad for the native banner id and shows it as a banner in a container that init
 * adds to the given frame. load records the edge for the banner and asks the loader for an ad;
 * onAdsLoaded checks the first ad and, on the UI thread, moves the container to that edge and
 * swaps in the ad's view. hide empties the container. Show, close and load-fail events go to the
 * data centre through ILBridge.
 */
package org.garlebex.hms.media;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.List;
import java.util.Map;

import org.garlebex.data.DataUploader;
import org.garlebex.sharp.ILBridge;

/**
 * Shows a native ad as a banner, built with NativeViewFactory.createSmallImgAdView, at the top or
 * the bottom of the frame as BannerLoader places its banner. Events are reported as
 * AD_TYPE_BANNER. init must run before load or hide.
 */
public class NativeBannerLoader implements NativeAdListener {
    public static final String TAG = "HMS_MEDIA";

    private Activity hActivity;
    private FrameLayout mContainer;
    private LinearLayout nativeAdContainer;
    private NativeAdLoader nativeAdLoader;
    /**
     * Defaults to true, like load(); the UI runnable in onAdsLoaded reads this field when it runs,
     * so a later load call can change the edge of an ad already on its way.
     */
    private boolean isTop = true;

    public NativeBannerLoader() {
    }

    public void init(Activity activity, FrameLayout parent) {
        Log.d(TAG, "NativeBannerLoader -> init nativeBannerId=" + Constants.NATIVE_BANNER_POS_ID);
        this.hActivity = activity;
        this.mContainer = parent;
        // Like NativeLoader, each init adds a new container to the frame; the unlike control of
        // the ad view empties only this container.
        this.nativeAdContainer = new LinearLayout(activity);
        // Width is BannerLoader.bannerWidth converted from dp to pixels, and the height wraps the
        // ad view; the top-centre gravity here is reset by onAdsLoaded for every ad.
        this.mContainer.addView(this.nativeAdContainer, new FrameLayout.LayoutParams(BannerLoader.dip2px(activity, BannerLoader.bannerWidth), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // The loader asks for this one ad id only, so onAdsLoaded looks up only that key in the
        // result map.
        this.nativeAdLoader = new NativeAdLoader(activity, new String[]{Constants.NATIVE_BANNER_POS_ID});
        this.nativeAdLoader.setListener(this);
    }

    public void load() {
        load(true);
    }

    public void load(boolean isTop) {
        Log.d(TAG, "NativeBannerLoader -> load isTop=" + isTop);
        this.isTop = isTop;
        // Each call sends a fresh request; its answer arrives later in onAdsLoaded or onAdFailed
        // on this listener.
        this.nativeAdLoader.loadAds(DeviceType.PHONE, Constants.IS_TEST);
    }

    public void hide() {
        Log.d(TAG, "NativeBannerLoader -> hide");
        // closed is sent only when a banner is actually showing, so a hide with nothing shown, or
        // before init, sends nothing.
        if (nativeAdContainer != null && nativeAdContainer.getChildCount() > 0) {
            // The event goes out at once, while the views are removed later on the UI thread.
            ILBridge.dataUploadAd(DataUploader.AD_TYPE_BANNER, DataUploader.AD_EVT_CLOSED);
            hActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeAdContainer.removeAllViews();
                }
            });
        }
    }

    @Override
    public void onAdFailed(int errorCode) {
        Log.e(TAG, "NativeBannerLoader -> onAdFailed, errorCode:" + errorCode);
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_BANNER, DataUploader.AD_EVT_LOAD_FAIL);
    }

    /**
     * As in NativeLoader, only the first ad is used, and it is dropped when it has no image, is
     * invalid or has expired.
     */
    @Override
    public void onAdsLoaded(Map<String, List<INativeAd>> map) {
        // The answer can arrive after the activity is gone; its views are then left untouched.
        if (hActivity.isDestroyed() || hActivity.isFinishing() || map == null) {
            Log.e(TAG, "NativeBannerLoader -> onAdsLoaded, activity gone or no ads");
            return;
        }
        List<INativeAd> list = map.get(Constants.NATIVE_BANNER_POS_ID);
        if (list == null || list.isEmpty()) {
            Log.e(TAG, "NativeBannerLoader -> onAdsLoaded, nativeAdList is empty");
            return;
        }
        final INativeAd nativeAd = list.get(0);
        if (nativeAd == null || nativeAd.getImageInfos() == null || nativeAd.getImageInfos().isEmpty()
                || !nativeAd.isValid() || nativeAd.isExpired()) {
            Log.e(TAG, "NativeBannerLoader -> onAdsLoaded, current ad invalid or expired");
            return;
        }
        // show is sent from the callback before the UI runnable has built or added the view.
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_BANNER, DataUploader.AD_EVT_SHOW);
        hActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View adView = NativeViewFactory.createSmallImgAdView(nativeAd, nativeAdContainer);
                // init added the container with FrameLayout.LayoutParams, so this cast holds;
                // setting the changed params back moves the container to the chosen edge.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nativeAdContainer.getLayoutParams();
                params.gravity = isTop ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                nativeAdContainer.setLayoutParams(params);
                // Removing first keeps at most one ad in the container when loads repeat.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });
    }
}
