/*
 * Shows an SDK banner view in a host FrameLayout at the top or bottom centre, and reports its
 * show, close and load-failure events through ILBridge. init must run before load, which uses the
 * activity and container that init stores. load passes three static gates: the CAN_BANNER_SHOW
 * switch, 59 seconds between loads, and a pause after a native ad arrives. It then attaches the
 * view on the UI thread and requests an ad. The SDK answers through the listener callbacks, and
 * onAdLoaded hides both native ads.
 */
package org.garlebex.hms.media;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;

import org.garlebex.data.DataUploader;
import org.garlebex.sharp.ILBridge;

public class BannerLoader implements BannerAdListener {
    public static final String TAG = "HMS_MEDIA";
    public static int bannerWidth = 360;
    public static int notchHeight = 30;
    /**
     * Set true only by onAdLoaded while the view is attached; cleared by hide, onAdClosed and
     * onAdFailedToLoad.
     */
    public static boolean IS_BANNER_SHOW = false;
    public static boolean CAN_BANNER_SHOW = true;

    private PPSBannerView bannerView = null;
    private Activity hActivity;
    private FrameLayout mContainer;
    /**
     * isShowed is true while the view sits in mContainer; isLoaded marks that loadAd was requested
     * for that attachment. Both change only on the UI thread.
     */
    private volatile boolean isShowed = false;
    private volatile boolean isLoaded = false;

    /**
     * Rounds to the nearest pixel: 360 dp at density 2.75 gives 990.5, which is truncated to 990.
     */
    public static int dip2px(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    //原生广告刚加载(10s内)时不展示banner
    protected static boolean isDoubleAdShow() {
        // NativeLoader.mLastClickTime starts at 0, so this returns false until a native ad
        // arrives.
        return System.currentTimeMillis() - NativeLoader.mLastClickTime < NativeLoader.CLICK_INTERVAL;
    }

    private static long mLastClickTime = 0; //标记上次展示的时间
    private static final long CLICK_INTERVAL = 59 * 1000L; //最小间隔时间ms
    /**
     * Passes on the first call or once 59 s have elapsed, and only then restarts the window.
     * Example: with a stamp of 100000, a call at 150000 gives 50000 < 59000, so false; a call at
     * 160000 gives 60000, so true, and the stamp becomes 160000. load calls this before
     * isDoubleAdShow, so a load that the later check refuses still restarts the window.
     */
    protected static boolean isFastShow() {
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "BannerLoader -> isFastShow currentTimeMillis=" + currentTimeMillis);
        if(mLastClickTime == 0) {
            Log.d(TAG, "BannerLoader -> isFastShow true: " + mLastClickTime);
            mLastClickTime = currentTimeMillis;
            return true;
        }
        if(currentTimeMillis - mLastClickTime < CLICK_INTERVAL) {
            Log.d(TAG, "BannerLoader -> isFastShow false： " + mLastClickTime + ", interval=" + (currentTimeMillis - mLastClickTime));
            return false;
        }else {
            Log.d(TAG, "BannerLoader -> isFastShow true： " + mLastClickTime);
            mLastClickTime = currentTimeMillis;
            return true;
        }
    }

    public BannerLoader() {
    }

    public void hide() {
        Log.d(TAG, "BannerLoader -> hide");
        // Before init there is no view, so nothing is reported or removed; IS_BANNER_SHOW is
        // cleared either way, before the posted removal runs.
        if (bannerView != null) {
            ILBridge.dataUploadAd(DataUploader.AD_TYPE_BANNER, DataUploader.AD_EVT_CLOSED);
            hActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContainer.removeView(bannerView);
                    isShowed = false;
                    isLoaded = false;
                }
            });
        }
        IS_BANNER_SHOW = false;
    }

    public void init(Activity activity, FrameLayout parent) {
        Log.d(TAG, "BannerLoader -> init bannerId=" + Constants.BANNER_POS_ID);
        // The view is built only once. Later calls only rebind the activity and container, so the
        // view keeps the first activity as its context; it leaves the previous container, so that
        // load can add it to the new one.
        if (bannerView == null) {
            bannerView = new PPSBannerView(activity);
            bannerView.setBannerSize(BannerSize.BANNER);
            bannerView.setAdId(Constants.BANNER_POS_ID);
            bannerView.setBannerRefresh(60L);
            bannerView.setAdListener(this);
        } else if (mContainer != null) {
            mContainer.removeView(bannerView);
        }
        this.hActivity = activity;
        this.mContainer = parent;
    }

    public void load() {
        load(true);
    }

    public void load(final boolean isTop) {
        Log.d(TAG, "BannerLoader -> edge load start isTop=" + isTop);
        if(!CAN_BANNER_SHOW) {
            Log.w(TAG, "BannerLoader -> game offline, wait for user back...");
            return;
        }
        if (!isFastShow()) {
            Log.w(TAG, "BannerLoader -> Show ad not until 59s, wait for next time...");
            return;
        }
        if (isDoubleAdShow()) {
            Log.w(TAG, "BannerLoader -> Show ad so frequent, wait for next time...");
            return;
        }

        hActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "BannerLoader -> ad isShowed=" + isShowed);
                // An attached view is detached first because a view that still has a parent cannot
                // be added again; the new placement then replaces the old one and a fresh ad is
                // requested.
                if (isShowed) {
                    isLoaded = false;
                    mContainer.removeView(bannerView);
                }
                FrameLayout.LayoutParams layoutParams;
                if (!isTop) {
                    Log.d(TAG, "BannerLoader -> edge load at BOTTOM");
                    layoutParams = new FrameLayout.LayoutParams(dip2px(hActivity, bannerWidth), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                } else {
                    layoutParams = new FrameLayout.LayoutParams(dip2px(hActivity, bannerWidth), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    Log.d(TAG, "BannerLoader -> edge load at TOP");
                }
                mContainer.addView(bannerView, layoutParams);
                isShowed = true;

                Log.d(TAG, "BannerLoader -> ad isLoaded=" + isLoaded);
                if (!isLoaded) {
                    Log.d(TAG, "BannerLoader -> ad loading...");
                    bannerView.loadAd();
                    isLoaded = true;
                }
            }
        });
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG, "BannerLoader -> onAdClosed");
        // Nothing is detached here; the view stays in the container until hide.
        IS_BANNER_SHOW = false;
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_BANNER, DataUploader.AD_EVT_CLOSED);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e(TAG, "BannerLoader -> onAdFailedToLoad:" + errorCode);
        IS_BANNER_SHOW = false;
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_BANNER, DataUploader.AD_EVT_LOAD_FAIL);
    }

    @Override
    public void onAdLoaded() {
        Log.d(TAG, "BannerLoader -> onAdLoaded");
        // An ad that arrives after hide has nothing to show in.
        if (!isShowed) {
            return;
        }
        // The native hides go through HMSMediaManager and do nothing while canShowAD is false.
        IS_BANNER_SHOW = true;
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_BANNER, DataUploader.AD_EVT_SHOW);
        HMSMediaManager.hideInterNative();
        HMSMediaManager.hideNative();
    }
}
