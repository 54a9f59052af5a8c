/*
 * Shows a full-screen splash ad at launch and then opens the activity named by
 * Constants.MAIN_ACTIVITY. onCreate reads the optional slogan drawable, sets the window flags and
 * calls loadAd. loadAd goes straight to jump when no position id is set or the ad SDK reports the
 * slot unavailable. Otherwise it starts the OAID-based data upload, sets up the splash view, loads
 * the ad and arms a 10 second timeout. Dismissal, the timeout and onRestart all end in jump, which
 * the hasPaused latch limits to one navigation.
 */
package org.garlebex.hms.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;

import java.util.ArrayList;
import java.util.List;

import org.garlebex.data.DataUploader;
import org.garlebex.sharp.ILBridge;
import org.garlebex.util.IOUtils;
import org.garlebex.util.UiHelper;

public class SplashActivity extends Activity {


    /**
     * Milliseconds between starting the load and the timeout message, which then jumps only if the
     * window has focus.
     */
    private static final int AD_TIMEOUT = 10 * 1000;

    /**
     * The same what value is used to post and to cancel the timeout, so removeMessages touches
     * only this message.
     */
    private static final int MSG_AD_TIMEOUT = 1001;

    private static final String TAG = "HMS_MEDIA";

    /**
     * Milliseconds showSplashPic waits before starting its intent.
     */
    private static final int SPLASH_TIME_OUT = 3000; //3 seconds


    public static final String SPLASH_ADID = "YOUR_SPLASH_AD_ID";

    private int deviceType = DeviceType.PHONE;

    /**
     * Resource id of the hw_splash_pic drawable, or 0 when the app has none. A non-zero value both
     * sets the slogan and delays the ad load by 1.5 seconds.
     */
    private int defaultSlogan;

    private Handler timeoutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A timeout that arrives while another window is in front does nothing, so the ad's
            // dismissal or onRestart must then drive the jump.
            if (hasWindowFocus()) {
                jump();
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // in a plain Handler.
            return false;
        }
    });


    /**
     * Holds an ActivityInfo orientation constant once loadAd has run, and picks which position id
     * is requested.
     */
    private int orientation = 1;
    /**
     * Latch for jump. It becomes true once navigation starts or the activity stops, so later
     * timeouts or dismissals cannot start the main activity twice.
     */
    private boolean hasPaused = false;


    private String OAID = "";

    /**
     * 向DataCenter数据收集中台上报数据
     */
    private void DataUploadBySplash() {
        Log.i("HMS_MEDIA", "SplashActivity -> DataUploadBySplash");
        //获取 oaid
        MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                Log.i("HMS_MEDIA", "SplashActivity -> MdidSdk: OnSupport");
                if (_supplier != null && _supplier.isSupported()) {
                    Log.i("HMS_MEDIA", "SplashActivity -> MdidSdk oaid: " + _supplier.getOAID());
                    OAID = _supplier.getOAID();
                    // The OAID arrives after InitSdk returns: the uploader takes it here.
                    DataUploader.init(SplashActivity.this, "A", OAID);
                }
            }
        });
        // On this call OAID may still be empty, because the listener may not have run yet. The
        // call inside the listener repeats the init once the value is known.
        DataUploader.init(this, "A", OAID);
    }

    /**
     * jump sets this just before finish, so finishActivity depends on jump having run first.
     */
    private static Activity mHost=null;
    public  static void finishActivity(){
        Log.d(TAG, "SplashActivity -> finish" );
        mHost.finish();
    }

    private int getResourceId(String type, String name) {
        // Resolves resources by name in the app package and returns 0 when the name is absent.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * 多窗口检测未启用，始终返回 false
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.N)
    private boolean isMultiWin() {
        return false;
    }

    /**
     * 跳转到主界面
     */
    private void jump() {
        if (!hasPaused) {
            hasPaused = true;
            Log.d(TAG, "SplashActivity -> jump into activity "+Constants.MAIN_ACTIVITY);
            try {
                // If the class cannot be loaded, the exception is only printed, and the activity
                // stays open with hasPaused already true.
                startActivity(new Intent(this, Class.forName(Constants.MAIN_ACTIVITY)));
                mHost = this;
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开屏广告加载过程
     */
    private void loadAd() {
        Log.d(TAG, "SplashActivity -> loadAd user="+HiAd.getInstance(this).isEnableUserInfo());
        // The layout has to be set before the findViewById calls below.
        setContentView(getResourceId("layout", "zhexin_hms_activity_splash"));

        if (isMultiWin()) {//处于多窗口状态下不加载广告
            jump();
            return;
        } else if ((IOUtils.isEmpty(Constants.LAND_SPLASH_POS_ID) || Constants.LAND_SPLASH_POS_ID.equals("0"))
          && (IOUtils.isEmpty(Constants.SPLASH_POS_ID) || Constants.SPLASH_POS_ID.equals("0"))) {
            //没有配置开屏参数，直接进入主界面
            Log.d(TAG, "SplashActivity -> No splash, go to main activity.");
            // This runs only when both ids are empty or "0". One valid id is enough to continue,
            // even if it belongs to the other orientation.
            jump();
            return;
        }


        DataUploadBySplash();
        //开启用户信息开关
        HiAd.getInstance(this).enableUserInfo(true);

        //设置开屏方向
        orientation = UiHelper.isLandscape(this) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        List<String> adIds = new ArrayList<>(1);
        // For example, on a landscape device LAND_SPLASH_POS_ID is requested even when it is "0",
        // as long as SPLASH_POS_ID is valid.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "SplashActivity -> loadAd id="+Constants.LAND_SPLASH_POS_ID);
            adIds.add(Constants.LAND_SPLASH_POS_ID);
        } else {
            Log.d(TAG, "SplashActivity -> loadAd id="+Constants.SPLASH_POS_ID);
            adIds.add(Constants.SPLASH_POS_ID);
        }
        // build() is called twice, once for the availability check and once for the view, and both
        // results come from these same settings.
        AdSlotParam.Builder builder = new AdSlotParam.Builder();
        builder.setAdIds(adIds)
                .setTest(Constants.IS_TEST)
                .setDeviceType(deviceType)
                .setOrientation(orientation);
        //设置开屏口播欢迎词展示时间
        HiAdSplash.getInstance(this).setSloganDefTime(2000);

        // When no ad is available, the view setup and the timeout are both skipped.
        if(!HiAdSplash.getInstance(this).isAvailable(builder.build())){
            jump();
            return;
        }

        final PPSSplashView splashAdView = findViewById(getResourceId("id", "splash_ad_view"));
        splashAdView.setAdSlotParam(builder.build());
        if(defaultSlogan!=0){
            splashAdView.setSloganResId(defaultSlogan);
        }
        splashAdView.setLogo(findViewById(getResourceId("id", "logo")));
        //logo图使用资源文件中的图片
        splashAdView.setLogoResId(getResourceId("drawable", "app_icon"));
        splashAdView.setMediaNameResId(getResourceId("string", "app_name"));
        //设置开屏广告监听器
        splashAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "SplashActivity -> onAdLoaded");
                ILBridge.dataUploadAd(DataUploader.AD_TYPE_SPLASH,DataUploader.AD_EVT_SHOW);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "SplashActivity -> onAdFailedToLoad: " + i);
                ILBridge.dataUploadAd(DataUploader.AD_TYPE_SPLASH,DataUploader.AD_EVT_LOAD_FAIL);
            }

            @Override
            public void onAdDismissed() {
                Log.d(TAG, "SplashActivity -> onAdDismissed");
                ILBridge.dataUploadAd(DataUploader.AD_TYPE_SPLASH,DataUploader.AD_EVT_CLOSED);
                jump();
            }
        });
        // With a slogan, a background thread sleeps 1.5 seconds and then posts loadAd back to the
        // UI thread, because the view must be touched there.
        if(defaultSlogan==0) {
            splashAdView.loadAd();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread.sleep(1500);
                    }catch(Exception ex){}

                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splashAdView.loadAd();
                        }
                    });
                }
            }).start();

        }
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
        // The timeout is armed after the load starts. With the slogan delay, the ad therefore has
        // about 8.5 of the 10 seconds left.
        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultSlogan=getResourceId("drawable", "hw_splash_pic");
        Log.d(TAG, "SplashActivity defaultSlogan="+defaultSlogan);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The translucent navigation flag exists only from KitKat on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        loadAd();
    }

    @Override
    protected void onStop() {
        // Cancelling the timeout and setting the latch means no pending message or ad callback
        // navigates while the activity is stopped.
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
        hasPaused = true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The latch is cleared so that returning to this activity goes straight to the main
        // activity.
        hasPaused = false;
        jump();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isMultiWin()) {
            jump();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Both overloads end up in the platform implementation, with null options.
        startActivity(intent, null);
    }


    /** Show the splash pic before starting the next activity.
     *
     * @param intent
     */

    private void showSplashPic(final Intent intent)
    {
        Log.d("ROID_PLAYER","PlayerSplashActivity -> showSplashPic()");

        // A full-screen frame whose background is the splash_pic mipmap, laid over the existing
        // content.
        final FrameLayout layout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setBackgroundResource(getResources().getIdentifier("splash_pic", "mipmap", getPackageName()));
        this.addContentView(layout, layoutParams);

        Log.d("ROID_PLAYER","PlayerSplashActivity -> showSplashPic: finish adding layout");
        Handler handler = new Handler();
        // After SPLASH_TIME_OUT milliseconds this starts the intent with slide animations and
        // finishes. Any exception is logged, and the activity then stays open.
        handler.postDelayed(new Runnable() {
            public void run()
            {
                try {
                    Log.d("ROID_PLAYER","PlayerSplashActivity -> showSplashPic: "+intent);
                    startActivity(intent);
                    // overridePendingTransition must follow startActivity to apply to that
                    // transition.
                    overridePendingTransition(getResourceId("anim", "zhexin_slide_in_right"), getResourceId("anim", "zhexin_slide_out_left"));

                    finish();
                }catch(Exception ex) {
                    Log.e("ROID_PLAYER","PlayerSplashActivity -> showSplashPic error: "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }, SPLASH_TIME_OUT);


    }

}
