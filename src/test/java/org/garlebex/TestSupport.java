/*
 * Helpers shared by the Robolectric tests. newProcess puts static fields of the ad loaders, the
 * billing manager and the stubbed SDK classes back to their starting values. startGame builds and
 * shows the game activity, and idle and await run tasks posted to the main looper. logged searches
 * the log entries ShadowLog has captured. Each test class calls newProcess from its @Before
 * method, before it starts any activity.
 */
package org.garlebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.openalliance.ad.inter.AdQueue;

import org.garlebex.hms.billing.HMSBillingManager;
import org.garlebex.hms.media.BannerLoader;
import org.garlebex.hms.media.HMSMediaManager;
import org.garlebex.hms.media.NativeLoader;
import org.garlebex.hms.media.RewardLoader;
import org.garlebex.player.PlayerMainActivity;
import org.garlebex.sharp.ILBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Robolectric keeps static state between tests: each test starts from a new process's state. */
public class TestSupport {
    /**
     * A file URI for the project's icon, resolved against the working directory, so that image
     * loaders under test fetch a real, loadable picture.
     */
    public static final String IMAGE = new File("res/drawable/app_icon.png").toURI().toString();

    /**
     * Each named HMSMediaManager field gets a new instance from its type's no-argument
     * constructor, so no loader object from an earlier test survives. The names must match the
     * declared fields exactly, or getDeclaredField throws.
     */
    public static void newProcess() throws Exception {
        for (String loader : new String[]{"bannerLoader", "rewardLoader", "nativeLoader", "nativeInterLoader", "nativeVideoLoader", "nativeBannerLoader"}) {
            Field field = HMSMediaManager.class.getDeclaredField(loader);
            field.setAccessible(true);
            field.set(null, field.getType().getDeclaredConstructor().newInstance());
        }
        // A click timestamp of 0 makes the next throttle check pass, because the elapsed time
        // since 0 is far beyond any limit.
        setStatic(BannerLoader.class, "mLastClickTime", 0L);
        setStatic(RewardLoader.class, "mLastClickTime", 0L);
        setStatic(RewardLoader.class, "loadedAdMap", null);
        setStatic(HMSBillingManager.class, "sessionId", null);
        NativeLoader.mLastClickTime = 0;
        RewardLoader.rewardObject = null;
        HMSMediaManager.isUnlimited = true;
        ILBridge.MEDIA_FLAG = 0;
        AdQueue.clear();
        MdidSdkHelper.oaid = null;
        HuaweiIdAuthManager.signedIn = null;
        AppUpdateClient.offered = null;
        IapClient.OWNED_DATA.clear();
        IapClient.OWNED_SIGNATURES.clear();
    }

    /**
     * Writes a static field by reflection, private fields included. The value must fit the field's
     * type, or set throws IllegalArgumentException; a boxed Long is unboxed into a long field.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * setup runs create, start, post-create, resume and visible in that order. The idle afterwards
     * runs whatever the activity posted to the main looper during those steps.
     */
    public static ActivityController<PlayerMainActivity> startGame() {
        ActivityController<PlayerMainActivity> game = Robolectric.buildActivity(PlayerMainActivity.class).setup();
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for images loaded on worker threads. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks at most 250 times with 20 ms sleeps, about five seconds, running posted
        // main-looper work between checks so that callbacks from worker threads can land. The
        // final check decides the result even after the loop runs out.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * True when any entry under the tag contains the text as a substring. Entries build up until
     * ShadowLog.clear, so earlier steps of the same test also count.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
