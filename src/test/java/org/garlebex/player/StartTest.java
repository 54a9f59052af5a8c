/*
 * Robolectric tests of the app start. The launcher intent must open SplashActivity, which shows a
 * queued splash ad and then starts PlayerMainActivity and finishes. The game screen is checked for
 * its ad containers and the buoy view, for the buoy following pause and resume, and for the dialog
 * an offered update opens. Splash timing is driven with idleFor on the main looper's clock, so
 * time-outs run without real waiting. Position ids changed by a test are put back in tearDown.
 */
package org.garlebex.player;

import static org.garlebex.TestSupport.idle;
import static org.garlebex.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.openalliance.ad.inter.AdQueue;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.garlebex.TestSupport;
import org.garlebex.hms.media.Constants;
import org.garlebex.hms.media.SplashActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @After
    public void tearDown() {
        Constants.SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";
        Constants.LAND_SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";
    }

    private static ActivityController<SplashActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the launcher activity from the manifest, so the assert fails if a different
        // activity becomes the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        idle();
        return splash;
    }

    private static void assertJumped(ActivityController<SplashActivity> splash) {
        // A jump means both that the game activity was started and that the splash is finishing.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the game screen is started", next);
        assertEquals(PlayerMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launcherStartsSplashThenGameScreenWithAdContainers() {
        ActivityController<SplashActivity> splash = launch();
        assertJumped(splash);

        PlayerMainActivity game = TestSupport.startGame().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        // The native and native interstitial containers; the native banner and video ids are "0".
        assertEquals(2, frame.getChildCount());
        // The buoy view is added to the content view and found by its tag.
        assertNotNull(content.findViewWithTag(BuoyClient.BUOY_TAG));
    }

    @Test
    public void splashShowsAdWithLogoAndNameThenJumpsWhenDismissed() {
        // The image lets the splash show the ad. The logo view holds the app name as its second
        // child.
        AdQueue.add(Constants.SPLASH_POS_ID, new AdQueue.Ad("Splash offer", TestSupport.IMAGE));
        ActivityController<SplashActivity> splash = launch();
        View logo = splash.get().findViewById(splash.get().getResources().getIdentifier("logo", "id", splash.get().getPackageName()));
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals("Garlebex", ((TextView) ((ViewGroup) logo).getChildAt(1)).getText().toString());
        // While the ad is showing, no activity has been started yet.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Five seconds of looper time lets the ad end, and the jump follows it.
        idleFor(5);
        assertJumped(splash);
    }

    @Test
    public void splashWithoutIdsGoesStraightOnAndTimesOutOnlyWhileFocused() {
        // A portrait id of "0" and an empty landscape id leave no ad to request, so the launch
        // jumps at once.
        Constants.SPLASH_POS_ID = "0";
        Constants.LAND_SPLASH_POS_ID = "";
        assertJumped(launch());

        Constants.SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";
        AdQueue.Ad longAd = new AdQueue.Ad("Long", TestSupport.IMAGE);
        // A 60 s display time stops the ad from ending within 11 s, so any jump here comes from
        // the splash's own time-out.
        longAd.displayTime = 60000;
        AdQueue.add(Constants.SPLASH_POS_ID, longAd);
        ActivityController<SplashActivity> splash = launch();
        // Without window focus, the time-out does not fire even after 11 s.
        splash.windowFocusChanged(false);
        idleFor(11);
        assertNull("no jump without focus", shadowOf(splash.get()).getNextStartedActivity());

        AdQueue.add(Constants.SPLASH_POS_ID, longAd);
        splash = launch();
        splash.windowFocusChanged(true);
        idleFor(11);
        assertJumped(splash);
    }

    @Test
    public void comingBackToSplashJumps() {
        AdQueue.add(Constants.SPLASH_POS_ID, new AdQueue.Ad("Splash offer", TestSupport.IMAGE));
        ActivityController<SplashActivity> splash = launch();
        // Stopped before the ad ends, the splash does not jump. restart then jumps at once,
        // without a looper run.
        splash.pause().stop();
        idleFor(5);
        assertNull("dismissed while stopped: no jump", shadowOf(splash.get()).getNextStartedActivity());
        splash.restart();
        assertJumped(splash);
    }

    @Test
    public void buoyFollowsResumeAndPauseAndExitEndsTheGame() {
        HuaweiIdAuthManager.signedIn = new AuthHuaweiId("id-1", "Lin");
        ActivityController<PlayerMainActivity> game = TestSupport.startGame();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        assertNotNull(content.findViewWithTag(BuoyClient.BUOY_TAG));
        // pause removes the buoy view and resume adds it back.
        game.pause();
        assertNull(content.findViewWithTag(BuoyClient.BUOY_TAG));
        game.resume();
        assertNotNull(content.findViewWithTag(BuoyClient.BUOY_TAG));

        assertFalse(logged("HMS_BILLING", "GameEnd submitPlayerEvent"));
        // The game-end event is submitted only by destroy; it is absent after pause.
        game.pause().stop().destroy();
        assertTrue(logged("HMS_BILLING", "GameEnd submitPlayerEvent"));
    }

    @Test
    public void offeredUpdateOpensUpdateDialog() {
        TestSupport.startGame();
        assertNull(ShadowDialog.getLatestDialog());

        // offered is read when the game starts. The first start, with it null, shows no dialog;
        // the second shows one whose message contains the offered version.
        AppUpdateClient.offered = new ApkUpgradeInfo("2.0");
        TestSupport.startGame();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
    }
}
