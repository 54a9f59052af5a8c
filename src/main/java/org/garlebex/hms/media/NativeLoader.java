/*
 * Requests native ads for one slot id through the SDK NativeAdLoader and shows the first ad
 * returned inside a centred, fixed-size container in the host frame. init stores the activity,
 * slot id and frame and builds the container and the SDK loader; load then asks for ads, and the
 * answer comes back through onAdsLoaded or onAdFailed. onAdsLoaded checks the activity and the
 * result, reports a show, builds the ad view through NativeViewFactory and swaps it into the
 * container, which also hides the banner. Each accepted result stamps the static mLastClickTime
 * that BannerLoader reads to hold the banner back.
 */
package org.garlebex.hms.media;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.List;
import java.util.Map;

import org.garlebex.data.DataUploader;
import org.garlebex.sharp.ILBridge;

public class NativeLoader implements NativeAdListener {
    /**
     * Read by BannerLoader.isDoubleAdShow: no banner loads within 10 s after a native ad is
     * accepted.
     */
    public static final long CLICK_INTERVAL = 10 * 1000L;
    public static final String MEDIA_LOADER_TAG = "HMS_MEDIA";

    public static int interWidth = 300;
    public static int interHeight = 233;
    /**
     * Static, so it is shared by every instance; written only in onAdsLoaded.
     */
    public static long mLastClickTime = 0;

    private String curAdId;
    private FrameLayout frameContent;
    private LinearLayout nativeAdContainer;
    private INativeAd nativeAd;
    private NativeAdLoader nativeAdLoader;
    private Activity mHost;
    private View nativeAdView;
    private View adRootViewTemp;

    private void addNativeAdView(List<INativeAd> list) {
        if(list == null || list.isEmpty()) {
            Log.d(MEDIA_LOADER_TAG, "NativeLoader -> addNativeAdView, nativeAdList is empty");
            return;
        }
        // Only the first ad in the slot's list is used; an ad with no images, or one that is
        // invalid or expired, leaves the container as it was.
        nativeAd = list.get(0);
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> addNativeAdView, ad.id:" + this.curAdId + ", ad.size:" + (list == null ? 0 : list.size()));
        if(this.nativeAd == null || this.nativeAd.getImageInfos() == null || this.nativeAd.getImageInfos().isEmpty()) {
            return;
        }
        if(!this.nativeAd.isValid()) {
            Log.e(MEDIA_LOADER_TAG, "NativeLoader -> addNativeAdView.onAdsLoaded, current ad invalid");
            return;
        }
        if (this.nativeAd.isExpired()) {
            Log.e(MEDIA_LOADER_TAG, "NativeLoader -> addNativeAdView.onAdsLoaded, current ad expired");
            return;
        }
        // If building the view throws or returns null, the old contents stay and the banner is not
        // hidden; the container is emptied only once a new view exists.
        try {
            View createNativeView = createNativeView(nativeAd);
            if (createNativeView != null) {
                Log.d(MEDIA_LOADER_TAG, "NativeLoader -> addNativeAdView.adRootView");
                this.nativeAdContainer.removeAllViews();
                this.nativeAdContainer.addView(createNativeView);
                HMSMediaManager.hideBanner();
            }
        } catch (Exception e) {
            Log.e(MEDIA_LOADER_TAG, "NativeLoader -> addNativeAdView.adRootView, exception=" + e.getMessage());
        }
    }

    private boolean checkAdMap(Map map) {
        // A destroyed or finishing activity fails the check before the map is looked at, so no
        // view is added to it.
        if (this.mHost.isDestroyed() || this.mHost.isFinishing()) {
            Log.e(MEDIA_LOADER_TAG, "NativeLoader -> checkAdMap failed, activity.isDestoryed:" + this.mHost.isDestroyed() + ", activity.isFinishing:" + this.mHost.isFinishing());
            return false;
        }
        if (map != null && !map.isEmpty()) {
            return true;
        }
        Log.e(MEDIA_LOADER_TAG, "NativeLoader -> checkAdMap failed, ad.size:" + (map == null ? null : 0));
        return false;
    }

    private View createNativeView(INativeAd nativeAd) {
        // The ad and its view are kept in fields so that hide can check whether the ad was
        // clicked.
        this.nativeAd = nativeAd;
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> NativeAdListener.onAdsLoaded.createNativeView, CreativeType " + this.nativeAd.getCreativeType());
        this.nativeAdView = NativeViewFactory.createBigImg4InterstitialAdView(nativeAd, this.nativeAdContainer);
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> NativeAdListener.onAdsLoaded.createNativeView, nativeAdView=" + this.nativeAdView);
        return this.nativeAdView;
    }

    /**
     * Same rounding as BannerLoader.dip2px: 300 dp at density 2.0 gives 600.5, stored as 600, and
     * 233 dp gives 466.
     */
    private static int dp2px(Context context, int dpVal) {
        return (int) ((dpVal * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private void nativeInit() {
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> calling nativeInit()");
        // The loader is built for just this slot id, so onAdsLoaded looks up its list under
        // curAdId.
        this.nativeAdLoader = new NativeAdLoader(this.mHost, new String[]{this.curAdId});
        this.nativeAdLoader.setListener(this);
        this.nativeAdLoader.enableDirectReturnVideoAd(true);
    }

    public void backGameAction(String src) {
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> backGameAction: src=" + src);
        // Unlike hide, this empties the container on the calling thread and leaves nativeAdView
        // set.
        if(nativeAdContainer != null) {
            nativeAdContainer.removeAllViews();
        }else {
            Log.d(MEDIA_LOADER_TAG, "NativeLoader -> backGameAction: nativeAdContainer is null");
        }
    }

    public void hide() {
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> calling hide()");
        if (mHost != null) {
            this.mHost.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NativeLoader.this.nativeAdContainer != null) {
                        NativeLoader.this.nativeAdContainer.removeAllViews();
                        if (NativeLoader.this.nativeAdView != null) {
                            if (NativeLoader.this.nativeAd != null) {
                                // A clicked ad keeps its nativeAdView reference; otherwise the
                                // reference is dropped once the container is cleared.
                                if (NativeLoader.this.nativeAd.isClicked()) {
                                    return;
                                }
                                if (NativeLoader.this.nativeAdView.findViewById(HMSMediaManager.getResourceId("id", "zhexin_ad_root_layout")) != null) {
                                }
                            }
                            NativeLoader.this.nativeAdView = null;
                        }
                    }
                }
            });
        }
    }

    public void init(Activity activity, String id, FrameLayout frameLayout) {
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> calling init(Activity), NATIVE_POSITION_ID=" + id);
        this.mHost = activity;
        this.curAdId = id;
        this.frameContent = frameLayout;
        // Each init call builds a new centred container and adds it to the frame.
        this.nativeAdContainer = new LinearLayout(this.mHost);
        this.nativeAdContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The WRAP_CONTENT sizes are replaced by interWidth x interHeight dp, by default 300 x
        // 233.
        params.width = dp2px(this.mHost, interWidth);
        params.height = dp2px(this.mHost, interHeight);
        this.nativeAdContainer.setLayoutParams(params);
        this.frameContent.addView(this.nativeAdContainer);
        HiAd.getInstance(this.mHost).enableUserInfo(true);
        nativeInit();

    }

    public void load() {
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> calling load()");
        // The SDK loader made in init is reused across loads; it is built here only if missing.
        if (this.nativeAdLoader == null) {
            nativeInit();
        }
        this.nativeAdLoader.loadAds(DeviceType.PHONE, Constants.IS_TEST);
    }

    @Override
    public void onAdFailed(int errorCode) {
        Log.e(MEDIA_LOADER_TAG, "NativeLoader -> NativeAdListener.onAdFailed, errorCode:" + errorCode);
        // All three native instances report failures under the same interstitial-native ad type,
        // whatever their slot.
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_INTERSTITIAL_NATIVE, DataUploader.AD_EVT_LOAD_FAIL);
    }

    @Override
    public void onAdsLoaded(Map<String, List<INativeAd>> map) {
        if (!checkAdMap(map)) {
            Log.e(MEDIA_LOADER_TAG, "NativeLoader -> NativeAdListener.onAdsLoaded, ad.size:" + (map == null ? null : map.size()));
            return;
        }
        // The show event is reported before addNativeAdView validates the ad, so it is sent even
        // when that method shows nothing.
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_INTERSTITIAL_NATIVE, DataUploader.AD_EVT_SHOW);
        Log.d(MEDIA_LOADER_TAG, "NativeLoader -> onAdsLoaded");
        addNativeAdView(map.get(this.curAdId));
        // Stamped after any map that passes checkAdMap, including results that addNativeAdView
        // rejects; this holds BannerLoader.load back for CLICK_INTERVAL.
        mLastClickTime = System.currentTimeMillis();
    }
}
