/*
 * Loads and plays Huawei rewarded video ads and forwards the results to a Unity game object. init
 * creates a RewardAdLoader, registers this object as its RewardAdListener and starts a load.
 * onAdsLoaded keeps the result in a static map and marks the video ready, and tryPlay then shows
 * the first ad or starts another load. While an ad is on screen, its status listener uploads
 * events through ILBridge, starts the next load once the ad is shown or fails, and calls
 * UnitySendMessage by reflection for reward, fail and close. Callback targets, the loaded map and
 * the click timestamp are static, so every instance shares them.
 */
package org.garlebex.hms.media;

import android.app.Activity;
import android.util.Log;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.garlebex.data.DataUploader;
import org.garlebex.sharp.ILBridge;
import org.garlebex.util.IOUtils;

public class RewardLoader implements RewardAdListener {
    public static final String TAG = "HMS_MEDIA";
    /**
     * Set by a load that passes checkAdMap and cleared by tryPlay just before showing; together
     * with loadedAdMap it decides whether tryPlay plays or reloads.
     */
    private boolean isVideoReady = false;
    private RewardAdLoader rewardAdLoader;
    private IRewardAd hIRewardAd;
    /**
     * Static and keyed by ad position id; each successful load replaces it and nothing clears it,
     * so every RewardLoader instance sees the same map.
     */
    private static Map<String, List<IRewardAd>> loadedAdMap;
    //画面
    private Activity hActivity;
    /**
     * Gates the validity and expiry checks in addRewardAdView; it starts false.
     */
    private boolean isPlayOnLoad = false;
    private boolean isCompleted = false;//激励视频播放完毕标志

    //防止重复click
    private static long mLastClickTime = 0;
    private static final long CLICK_INTERVAL = 500;

    //for UnityPlayer
    public static String rewardObject;
    public static String rewardFunction;
    public static String rewardId;

    /**
     * The fail and close targets have no setter and are assigned directly. sendMessage is skipped
     * while the object or the function is null, but a null id is still passed on.
     */
    public static String rewardFailObject;
    public static String rewardFailFunction;
    public static String rewardFailId;

    public static String rewardCloseObject;
    public static String rewardCloseFunction;
    public static String rewardCloseId;

    /**
     * Sets only the reward target used by onRewarded.
     */
    public static void setCallback(String gameObject, String funcName, String id) {
        Log.d(TAG, "REWARD_VIDEO -> setCallback");
        rewardObject = gameObject;
        rewardFunction = funcName;
        rewardId = id;
    }

    public RewardLoader() {
    }

    public void init(Activity activity) {
        init(activity, Constants.REWARDED_VIDEO_POS_ID);
    }

    public void init(Activity activity, String rewardAdId) {
        Log.d(TAG, "REWARD_VIDEO -> init: REWARDED_VIDEO_POS_ID="+rewardAdId);
        // A null activity is only logged and not rejected; preLoad and checkAdMap later call
        // methods on it.
        this.hActivity = activity;

        if (activity == null) {
            Log.e(TAG,"REWARD_VIDEO init error: activity is NULL");
        }
        if (IOUtils.isEmpty(Constants.REWARDED_VIDEO_POS_ID)) {
            Log.e(TAG,"REWARD_VIDEO init error: rewardAdId is NULL");
        }
        HiAd.getInstance(hActivity).enableUserInfo(true);
        rewardAdLoader = new RewardAdLoader(hActivity, new String[]{Constants.REWARDED_VIDEO_POS_ID});
        rewardAdLoader.setListener(this);
        hIRewardAd = null;

        // Each init replaces the loader and listener and starts a load at once, so a later tryPlay
        // usually finds an ad ready.
        if (rewardAdLoader != null) {
            Log.d(TAG,"REWARD_VIDEO -> init success.");
            preLoad();
        }
    }

    /**
     * Returns true for a call less than CLICK_INTERVAL ms after the last accepted one, and only
     * accepted calls move mLastClickTime. With last=1000, a call at 1300 gives 300 < 500 and is
     * rejected without an update; a call at 1600 gives 600, is accepted and sets last=1600. Since
     * mLastClickTime starts at 0, the first call always passes.
     */
    protected static boolean isFastClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < CLICK_INTERVAL) {
            flag = true;
        } else {
            flag = false;
            mLastClickTime = currentTime;
        }
        return flag;
    }

    public void tryPlay() {
        Log.d(TAG,"REWARD_VIDEO -> tryPlay");
        if (isFastClick()) {
            Log.e(TAG,"REWARD_VIDEO -> isFastClick");
            return;
        }

        // When no ad is ready, this starts a load and returns without playing. The caller has to
        // call tryPlay again after the load finishes. A loaded ad is played once.
        if (isVideoReady && loadedAdMap != null) {
            Log.d(TAG,"REWARD_VIDEO -> tryPlay: hIRewardAd ready, start play");
            isVideoReady = false;
            addRewardAdView(loadedAdMap.get(Constants.REWARDED_VIDEO_POS_ID));
        } else {
            Log.e(TAG,"REWARD_VIDEO -> tryPlay fail. Reload ...");
            preLoad();
        }
    }

    private void preLoad() {
        Log.d(TAG,"REWARD_VIDEO -> preLoad");
        // loadAds runs on the UI thread; any exception it throws is logged, not propagated, and
        // results arrive later through onAdsLoaded or onAdFailed.
        hActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"REWARD_VIDEO -> play in UIThread");
                try {
                    Log.d(TAG,"REWARD_VIDEO -> loadVideo");
                    rewardAdLoader.loadAds(DeviceType.PHONE, Constants.IS_TEST);
                } catch (Exception e) {
                    Log.e(TAG, "REWARD_VIDEO -> playVideo error: ", e);
                }
            }
        });
    }

    //各渠道failCallback
    @Override
    public void onAdFailed(int errorCode) {
        Log.e(TAG,"RewardAdListener.onAdFailed, errorCode:"+errorCode);

        // A load failure uploads AD_EVT_LOAD_FAIL and calls the Unity fail target; no retry starts
        // here, so the next tryPlay triggers the reload.
        ILBridge.dataUploadAd(DataUploader.AD_TYPE_REWARDED_VIDEO, DataUploader.AD_EVT_LOAD_FAIL);

        if (rewardFailObject != null && rewardFailFunction != null) {
            sendMessage(rewardFailObject, rewardFailFunction, rewardFailId);
        }
    }

    //各渠道readyCallback
    @Override
    public void onAdsLoaded(Map<String, List<IRewardAd>> map) {
        Log.d(TAG,"REWARD_VIDEO -> onAdsLoaded");

        // When the check fails, isVideoReady and the previous map stay as they were, so an earlier
        // load not yet played can still be played.
        if (!checkAdMap(map)) {
            Log.e(TAG,"RewardAdListener.onAdsLoaded, ad.size:"+(map == null? null:map.size()));

            ILBridge.dataUploadAd(DataUploader.AD_TYPE_REWARDED_VIDEO, DataUploader.AD_EVT_LOAD_FAIL);
            if (rewardFailObject != null && rewardFailFunction != null) {
                sendMessage(rewardFailObject, rewardFailFunction, rewardFailId);
            }
            return;
        }
        isVideoReady = true;
        loadedAdMap = map;
    }

    //-----------------

    private boolean checkAdMap(Map map) {
        // An ad loaded after the activity was destroyed or began finishing is rejected, since
        // addRewardAdView would show it on this activity.
        if (hActivity.isDestroyed() || hActivity.isFinishing()) {
            Log.e(TAG,"checkAdMap failed, activity.isDestoryed:"+hActivity.isDestroyed()+", activity.isFinishing:"+hActivity.isFinishing());
            return false;
        }
        if (map == null || map.isEmpty()) {
            Log.e(TAG,"checkAdMap failed, ad.size:"+(map == null? null:map.size()));
            return false;
        }
        return true;
    }

    /**
     * Shows only the first ad in the list; a null or empty list, or a null first entry, returns
     * without any Unity callback.
     */
    private void addRewardAdView(List<IRewardAd> rewardAdList) {
        if (rewardAdList == null || rewardAdList.isEmpty()) {
            Log.d(TAG,"REWARD_VIDEO -> addRewardAdView, rewardAdList is empty");
            return;
        }
        Log.d(TAG,"REWARD_VIDEO -> addRewardAdView, ad.id:" + Constants.REWARDED_VIDEO_POS_ID + ", ad.size:" + (rewardAdList == null ? 0 : rewardAdList.size()));
        final IRewardAd rewardAd = rewardAdList.get(0);
        if (rewardAd == null) {
            Log.e(TAG,"REWARD_VIDEO -> addRewardAdView, current ad doesn't exist.");
            return;
        }

        // These two checks block only when isPlayOnLoad is true; while it is false, show is called
        // whatever isValid and isExpired report.
        if (!rewardAd.isValid() && isPlayOnLoad) {
            Log.e(TAG,"REWARD_VIDEO -> addRewardAdView, current ad invalid");
            return;
        }
        if (rewardAd.isExpired() && isPlayOnLoad) {
            Log.e(TAG,"REWARD_VIDEO -> addRewardAdView, current ad expired");
            return;
        }

        rewardAd.show(hActivity, new IRewardAdStatusListener() {

            //点击广告
            @Override
            public void onAdClicked() {
                Log.d(TAG, "REWARD_VIDEO -> onAdClicked");
                ILBridge.dataUploadAd(DataUploader.AD_TYPE_REWARDED_VIDEO, DataUploader.AD_EVT_CLICK);
            }

            //关闭广告
            @Override
            public void onAdClosed() {
                Log.d(TAG,"REWARD_VIDEO -> onAdClosed");
                if (isCompleted) {//激励视频播放完毕后，点击关闭
                    isCompleted = false;
                }

                ILBridge.dataUploadAd(DataUploader.AD_TYPE_REWARDED_VIDEO, DataUploader.AD_EVT_CLOSED);

                //sendMessage for Unity
                if (rewardCloseObject != null && rewardCloseFunction != null) {
                    sendMessage(rewardCloseObject, rewardCloseFunction, rewardCloseId);
                }
            }

            //广告播放完成
            @Override
            public void onAdCompleted() {
                Log.d(TAG, "REWARD_VIDEO -> onAdCompleted");
                isCompleted = true;
            }

            //广告播放失败
            @Override
            public void onAdError(int errorCode, int msg) {
                Log.e(TAG, "onAdError, errorCode: "+ errorCode + " msg: " + msg);

                ILBridge.dataUploadAd(DataUploader.AD_TYPE_REWARDED_VIDEO, DataUploader.AD_EVT_LOAD_FAIL);
                // A failed play starts a new load straight away, so the next tryPlay can find a
                // fresh ad.
                preLoad();

                // for unity
                if (rewardFailObject != null && rewardFailFunction != null) {
                    sendMessage(rewardFailObject, rewardFailFunction, rewardFailId);
                }
            }

            //广告播放成功
            @Override
            public void onAdShown() {
                Log.d(TAG, "REWARD_VIDEO -> onAdShown");

                ILBridge.dataUploadAd(DataUploader.AD_TYPE_REWARDED_VIDEO, DataUploader.AD_EVT_SHOW);
                // Loading the next ad as soon as this one is on screen lets isVideoReady turn true
                // again before the next tryPlay.
                preLoad();
            }

            // Give the reward.
            //视频播放完毕，奖励开发者
            @Override
            public void onRewarded() {
                Log.d(TAG, "REWARD_VIDEO -> onRewarded");

                ILBridge.dataUploadAd(DataUploader.AD_TYPE_REWARDED_VIDEO, DataUploader.AD_EVT_PLAYED);
                // for unity
                if (!(rewardObject == null || rewardFunction == null || rewardId == null)) {
                    sendMessage(rewardObject, rewardFunction, rewardId);
                }
            }
        });
    }

    public static void sendMessage(String gameObject, String funcName, String id) {
        try {
            Log.d(TAG, "sendMessage: rewardObject="+gameObject+", rewardFunction="+funcName+", rewardId="+id);
            // UnityPlayer is reached by reflection, so this class compiles without the Unity
            // library. If the class or method is absent, or invoke fails, the exception is printed
            // and swallowed, and no callback reaches the game.
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = cls.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(null, gameObject, funcName, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
