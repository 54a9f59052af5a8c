/*
 * Acts as the static entry point for ads. It owns one loader per ad kind, with three NativeLoader
 * instances for the native, interstitial-native and video slots, and forwards each load and hide
 * call to the matching one. initLoader stores the host activity and container and initialises each
 * loader whose slot id in Constants is set; load and hide calls need this done first. Every load
 * and hide returns early when canShowAD is false, and every accepted load sets MEDIA_COUNT to 1.
 * The resource helpers resolve names against the context given to initContext, which must be
 * called before any of them.
 */
package org.garlebex.hms.media;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.inter.HiAd;

import org.garlebex.sharp.ILBridge;
import org.garlebex.util.IOUtils;

public class HMSMediaManager {
    public static final String TAG = "HMS_MEDIA";
    public static Activity mediaHost;
    public static FrameLayout mediaContainer;
    /**
     * Set to 1 by each load call that passes canShowAD, before the loader's own gates run; nothing
     * shown here resets it.
     */
    public static int MEDIA_COUNT = 0;

    private static Context context;

    private static BannerLoader bannerLoader = new BannerLoader();
    private static RewardLoader rewardLoader = new RewardLoader();
    private static NativeLoader nativeLoader = new NativeLoader();
    /**
     * The three NativeLoader instances share the static NativeLoader.mLastClickTime, so an ad
     * accepted by any of them pauses the banner.
     */
    private static NativeLoader nativeInterLoader = new NativeLoader();
    private static NativeLoader nativeVideoLoader = new NativeLoader();
    private static NativeBannerLoader nativeBannerLoader = new NativeBannerLoader();

    /**
     * Defaults to true, which makes canShowAD true whatever the bridge flag is.
     */
    public static boolean isUnlimited = true;

    /**
     * Clears the content of the three native containers at once; the banner and the native banner
     * are left alone.
     */
    public static void backGameAction() {
        if(nativeLoader != null) {
            Log.d(TAG, "backGameAction: nativeLoader");
            nativeLoader.backGameAction("nativeLoader");
        }
        if(nativeInterLoader != null) {
            Log.d(TAG, "backGameAction: nativeInterLoader");
            nativeInterLoader.backGameAction("nativeInterLoader");
        }
        if(nativeVideoLoader != null) {
            Log.d(TAG, "backGameAction: nativeVideoLoader");
            nativeVideoLoader.backGameAction("nativeVideoLoader");
        }
    }

    public static boolean canShowAD() {
        // Example: flag 0 with isUnlimited false gives false and blocks every load and hide; flag
        // 0 with isUnlimited true, or any non-zero flag, gives true.
        return ILBridge.getMediaFlag() != 0 || isUnlimited;
    }

    public static int getDimensionPixelSize(String type, String name) {
        // getIdentifier returns 0 for an unknown name, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        return context.getResources().getDimensionPixelSize(context.getResources().getIdentifier(name, type, context.getPackageName()));
    }

    public static int getResourceAnim(String name) {
        // Like the other getResource helpers, returns 0 when no resource of that name and type
        // exists in the app package.
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getResourceArray(String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getResourceAttr(String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getResourceBool(String name) {
        return context.getResources().getIdentifier(name, "bool", context.getPackageName());
    }

    public static int getResourceColor(String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getResourceDimen(String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getResourceDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getResourceId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getResourceId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceInteger(String name) {
        return context.getResources().getIdentifier(name, "integer", context.getPackageName());
    }

    public static int getResourceLayout(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getResourceMenu(String name) {
        return context.getResources().getIdentifier(name, "menu", context.getPackageName());
    }

    public static int getResourceString(String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getResourceStyle(String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getResourceXml(String name) {
        return context.getResources().getIdentifier(name, "xml", context.getPackageName());
    }

    /**
     * Hide calls are gated too, so while ads are forbidden they leave what is on screen untouched.
     */
    public static void hideBanner() {
        if(!canShowAD()) {
            Log.e(TAG, "hideBanner(): FORBID 0");
            return;
        }
        bannerLoader.hide();
    }

    public static void hideInterNative() {
        if(!canShowAD()) {
            Log.e(TAG, "hideInterNative(z): FORBID 0");
            return;
        }
        nativeInterLoader.hide();
    }

    public static void hideNative() {
        if(!canShowAD()) {
            Log.e(TAG, "hideNative(z): FORBID 0");
            return;
        }
        nativeLoader.hide();
    }

    public static void hideNativeBanner() {
        if(!canShowAD()) {
            Log.e(TAG, "hideNativeBanner(): FORBID 0");
            return;
        }
        nativeBannerLoader.hide();
    }

    public static void initContext(Context context) {
        HMSMediaManager.context = context;
    }

    private static void initController(Context context) {
        Log.d(TAG, "HMMSMediaManager calling initController(Context)");
    }

    public static void initLoader(Activity activity, FrameLayout frame) {
        mediaHost = activity;
        mediaContainer = frame;
        // Each native loader adds its own container to the frame during init, so this order sets
        // their stacking: containers added later are drawn above earlier ones.
        if (!IOUtils.isEmpty(Constants.BANNER_POS_ID) && !Constants.BANNER_POS_ID.equals("0")) {
            bannerLoader.init(activity, frame);
        }
        if (!IOUtils.isEmpty(Constants.NATIVE_POS_ID) && !Constants.NATIVE_POS_ID.equals("0")) {
            nativeLoader.init(activity, Constants.NATIVE_POS_ID, frame);
        }
        if (!IOUtils.isEmpty(Constants.REWARDED_VIDEO_POS_ID) && !Constants.REWARDED_VIDEO_POS_ID.equals("0")) {
            rewardLoader.init(activity);
        }
        if (!IOUtils.isEmpty(Constants.NATIVE_BANNER_POS_ID) && !Constants.NATIVE_BANNER_POS_ID.equals("0")) {
            nativeBannerLoader.init(activity, frame);
        }
        if (!IOUtils.isEmpty(Constants.NATIVE_INTER_POS_ID) && !Constants.NATIVE_INTER_POS_ID.equals("0")) {
            nativeInterLoader.init(activity, Constants.NATIVE_INTER_POS_ID, frame);
        }
        if (!IOUtils.isEmpty(Constants.NATIVE_VIDEO_POS_ID) && !Constants.NATIVE_VIDEO_POS_ID.equals("0")) {
            nativeVideoLoader.init(activity, Constants.NATIVE_VIDEO_POS_ID, frame);
        }
        HiAd.getInstance(activity).initLog(true, Log.INFO);
    }

    /**
     * The no-argument form leaves placement to BannerLoader.load(), which uses the top.
     */
    public static void loadBanner() {
        if(!canShowAD()) {
            Log.e(TAG, "loadBanner(): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        bannerLoader.load();
    }

    public static void loadBanner(boolean isTop) {
        if(!canShowAD()) {
            Log.e(TAG, "loadBanner(z): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        bannerLoader.load(isTop);
    }

    public static void loadInterNative() {
        if(!canShowAD()) {
            Log.e(TAG, "loadInterNative(z): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        nativeInterLoader.load();
    }

    public static void loadNative() {
        if(!canShowAD()) {
            Log.e(TAG, "loadNative(z): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        nativeLoader.load();
    }

    public static void loadNativeBanner() {
        if(!canShowAD()) {
            Log.e(TAG, "loadNativeBanner(): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        nativeBannerLoader.load();
    }

    public static void loadNativeBanner(boolean isTop) {
        if(!canShowAD()) {
            Log.e(TAG, "loadNativeBanner(z): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        nativeBannerLoader.load(isTop);
    }

    public static void loadRewardedVideo() {
        if(!canShowAD()) {
            Log.e(TAG, "loadRewardedVideo(): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        rewardLoader.tryPlay();
    }

    public static void loadVideoNative() {
        if(!canShowAD()) {
            Log.e(TAG, "loadVideoNative(z): FORBID 0");
            return;
        }
        MEDIA_COUNT = 1;
        nativeVideoLoader.load();
    }
}
