/*
 * Robolectric tests of the ad loaders behind HMSMediaManager. Each test queues stub ads in AdQueue
 * by position id, calls a load or hide method, runs the main looper and inspects the game
 * activity's root frame. The native and native interstitial containers sit at fixed child indexes
 * of that frame, and the banner view is found by its type, so the helpers look them up that way.
 * Click timestamps in BannerLoader, NativeLoader and RewardLoader throttle repeated loads, so
 * tests reset them to 0 before a call that must go through.
 */
package org.garlebex.hms.media;

import static org.garlebex.TestSupport.await;
import static org.garlebex.TestSupport.idle;
import static org.garlebex.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.AdQueue;
import com.huawei.openalliance.ad.views.NativeVideoView;
import com.huawei.openalliance.ad.views.PPSBannerView;

import org.garlebex.TestSupport;
import org.garlebex.sharp.ILBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private Activity game;
    /**
     * Set by start(). frame is the first child of android.R.id.content, the layout that holds the
     * game's ad containers and the banner.
     */
    private ViewGroup frame;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @After
    public void tearDown() {
        // Restores the native banner id that nativeBannerShowsAtTopOrBottomAndHides changes, so
        // later tests build the frame with the usual children.
        Constants.NATIVE_BANNER_POS_ID = "0";
    }

    private void start() {
        game = TestSupport.startGame().get();
        frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    private View byId(View root, String name) {
        // Resolves an id by resource name through HMSMediaManager, so views inflated from the ad
        // layouts can be searched without R constants.
        return root.findViewById(HMSMediaManager.getResourceId(name));
    }

    /**
     * Each image is the project icon, a real file that loads. An images value of 0 builds an ad
     * with no image at all.
     */
    private static AdQueue.Ad ad(String title, int images) {
        AdQueue.Ad ad = new AdQueue.Ad(title);
        for (int i = 0; i < images; i++) {
            ad.imageInfos.add(new com.huawei.openalliance.ad.inter.data.ImageInfo(TestSupport.IMAGE));
        }
        return ad;
    }

    private PPSBannerView banner() {
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof PPSBannerView) {
                return (PPSBannerView) frame.getChildAt(i);
            }
        }
        return null;
    }

    /** The containers of NativeLoader: native first, then native interstitial. */
    private LinearLayout nativeContainer(int which) {
        // The cast fails if the child at that index is not a LinearLayout. With a native banner id
        // set before start, index 1 holds the container the native banner uses.
        return (LinearLayout) frame.getChildAt(which);
    }

    @Test
    public void bannerShowsAtBottomOnceThenHidesTheNativeAds() {
        start();
        // Two banners are queued. The first is shown, and the second stays unused because the
        // throttle refuses the later load.
        AdQueue.add(Constants.BANNER_POS_ID, new AdQueue.Ad("Banner one"), new AdQueue.Ad("Banner two"));
        AdQueue.add(Constants.NATIVE_POS_ID, ad("Native", 1));
        HMSMediaManager.loadNative();
        idle();
        assertEquals(1, nativeContainer(0).getChildCount());
        // Without this reset, the native ad just shown would make isDoubleAdShow true and the
        // banner load would be refused.
        NativeLoader.mLastClickTime = 0;

        HMSMediaManager.loadBanner(false);
        idle();
        // 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL (80 + 1), so loadBanner(false) places
        // the banner at the bottom.
        assertEquals(81, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
        assertEquals("Banner one", ((TextView) banner().getChildAt(0)).getText().toString());
        assertTrue(BannerLoader.IS_BANNER_SHOW);
        assertEquals("the loaded banner hides the native ad", 0, nativeContainer(0).getChildCount());

        // Fewer than 59 s have passed since the last banner, so this load is refused and the
        // gravity stays at the bottom value.
        HMSMediaManager.loadBanner(true);
        idle();
        assertEquals("refused within 59 s", 81, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);

        HMSMediaManager.hideBanner();
        idle();
        assertNull(banner());
        assertFalse(BannerLoader.IS_BANNER_SHOW);
    }

    @Test
    public void bannerMovesIntoARecreatedGameScreen() throws Exception {
        start();
        AdQueue.add(Constants.BANNER_POS_ID, new AdQueue.Ad("Banner one"));
        HMSMediaManager.loadBanner(false);
        idle();
        // A second start builds a new activity and frame. After the timestamp reset,
        // loadBanner(true) shows the next queued banner in the new frame, which is where banner()
        // searches.
        start();
        AdQueue.add(Constants.BANNER_POS_ID, new AdQueue.Ad("Banner two"));
        TestSupport.setStatic(BannerLoader.class, "mLastClickTime", 0L);
        HMSMediaManager.loadBanner(true);
        idle();
        assertEquals("Banner two", ((TextView) banner().getChildAt(0)).getText().toString());
    }

    @Test
    public void bannerWaitsFiftyNineSecondsAndTenAfterANativeAd() throws Exception {
        long now = System.currentTimeMillis();
        // The first call passes against timestamp 0 and records the current time, so an immediate
        // second call fails. A timestamp 58 000 ms old still fails and one 59 000 ms old passes,
        // so an elapsed 59 s or more allows a banner.
        assertTrue(BannerLoader.isFastShow());
        assertFalse(BannerLoader.isFastShow());
        TestSupport.setStatic(BannerLoader.class, "mLastClickTime", now - 58_000);
        assertFalse(BannerLoader.isFastShow());
        TestSupport.setStatic(BannerLoader.class, "mLastClickTime", now - 59_000);
        assertTrue(BannerLoader.isFastShow());

        // isDoubleAdShow is true while the last native ad is younger than 10 000 ms; at 10 000 ms
        // it turns false.
        NativeLoader.mLastClickTime = now;
        assertTrue(BannerLoader.isDoubleAdShow());
        NativeLoader.mLastClickTime = now - 10_000;
        assertFalse(BannerLoader.isDoubleAdShow());
    }

    @Test
    public void nativeAdShowsCentredHidesBannerAndCloses() throws Exception {
        start();
        AdQueue.add(Constants.BANNER_POS_ID, new AdQueue.Ad("Banner"));
        HMSMediaManager.loadBanner(false);
        idle();
        assertNotNull(banner());

        AdQueue.add(Constants.NATIVE_POS_ID, ad("First", 1), ad("Second", 1));
        HMSMediaManager.loadNative();
        idle();
        LinearLayout container = nativeContainer(0);
        // 17 is Gravity.CENTER.
        assertEquals(17, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(1, container.getChildCount());
        assertEquals("First", ((TextView) byId(container, "zhexin_ad_title_tv")).getText().toString());
        final ImageView image = (ImageView) byId(container, "zhexin_ad_img_iv");
        // The image loads on a worker thread, so await runs the looper until the drawable is set.
        assertTrue(await(() -> image.getDrawable() != null));
        assertNull("the banner is hidden", banner());

        // The close handler empties the container at once, with no looper run needed.
        byId(container, "zhexin_close_layout").performClick();
        assertEquals(0, container.getChildCount());

        AdQueue.add(Constants.NATIVE_INTER_POS_ID, ad("Inter", 1));
        HMSMediaManager.loadInterNative();
        idle();
        assertEquals(1, nativeContainer(1).getChildCount());
        // Hiding the interstitial clears only its own container at index 1.
        HMSMediaManager.hideInterNative();
        idle();
        assertEquals(0, nativeContainer(1).getChildCount());
        AdQueue.add(Constants.NATIVE_POS_ID, ad("Again", 1));
        HMSMediaManager.loadNative();
        idle();
        // backGameAction removes the native ad from container 0 without a looper run.
        HMSMediaManager.backGameAction();
        assertEquals(0, nativeContainer(0).getChildCount());
    }

    @Test
    public void nativeAdShowsOnlyAFirstAdThatHasAnImageAndIsValidAndCurrent() {
        start();
        AdQueue.Ad invalid = ad("Invalid", 1);
        invalid.valid = false;
        AdQueue.Ad expired = ad("Expired", 1);
        expired.expired = true;
        // Each round queues a faulty ad ahead of a valid one. The empty container shows the loader
        // judges only the first ad and does not fall through to the second.
        for (AdQueue.Ad first : new AdQueue.Ad[]{invalid, expired, ad("No image", 0)}) {
            AdQueue.add(Constants.NATIVE_POS_ID, first, ad("Valid", 1));
            HMSMediaManager.loadNative();
            idle();
            assertEquals(first.title, 0, nativeContainer(0).getChildCount());
        }
    }

    @Test
    public void nativeBannerShowsAtTopOrBottomAndHides() {
        // Set before start(), because the containers are made together with the game screen.
        Constants.NATIVE_BANNER_POS_ID = "nb";
        start();
        LinearLayout container = nativeContainer(1);
        AdQueue.add("nb", ad("Native banner", 1));
        HMSMediaManager.loadNativeBanner(true);
        idle();
        // 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL (48 + 1), so true loads at the top and
        // false at the bottom (81).
        assertEquals(49, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals("Native banner", ((TextView) byId(container, "zhexin_ad_title_tv")).getText().toString());

        AdQueue.add("nb", ad("Bottom", 1));
        HMSMediaManager.loadNativeBanner(false);
        idle();
        assertEquals(81, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        // A second load replaces the ad rather than adding to it, so the container still holds
        // exactly one child.
        assertEquals(1, container.getChildCount());

        HMSMediaManager.hideNativeBanner();
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void rewardedVideoLoadsWhenNoneIsReadyThenPlaysAndRewards() throws Exception {
        start();
        // Names the target object, method and argument; a reward then shows in the log as
        // Game.OnReward(gold).
        RewardLoader.setCallback("Game", "OnReward", "gold");
        AdQueue.add(Constants.REWARDED_VIDEO_POS_ID, new AdQueue.Ad("Video"));
        // No video is ready yet, so this call only loads one, taking the queued ad; AdQueue.has
        // being false afterwards shows it was taken.
        HMSMediaManager.loadRewardedVideo();
        idle();
        assertFalse("the first call only loads", logged("UnityPlayer", "Game.OnReward(gold)"));
        assertFalse(AdQueue.has(Constants.REWARDED_VIDEO_POS_ID));

        // Clears the 500 ms tap throttle so that the second call is not ignored.
        TestSupport.setStatic(RewardLoader.class, "mLastClickTime", 0L);
        HMSMediaManager.loadRewardedVideo();
        idle();
        assertTrue(logged("UnityPlayer", "UnitySendMessage Game.OnReward(gold)"));

        // After clearing the logs, only this third call can log a reward. The ad already played is
        // gone and the queue is empty, so no reward follows.
        ShadowLog.clear();
        TestSupport.setStatic(RewardLoader.class, "mLastClickTime", 0L);
        HMSMediaManager.loadRewardedVideo();
        idle();
        assertFalse("the ad shown is not played again", logged("UnityPlayer", "Game.OnReward(gold)"));
    }

    @Test
    public void rewardTapsWithin500MsAreIgnored() throws Exception {
        // Against timestamp 0 the first tap is not fast and records the time, so an instant second
        // tap is fast. With the timestamp 500 ms back, the tap counts again, so the ignored window
        // is shorter than 500 ms.
        assertFalse(RewardLoader.isFastClick());
        assertTrue(RewardLoader.isFastClick());
        TestSupport.setStatic(RewardLoader.class, "mLastClickTime", System.currentTimeMillis() - 500);
        assertFalse(RewardLoader.isFastClick());
    }

    @Test
    public void everyBuilderFillsItsLayoutFromTheAd() throws Exception {
        start();
        // Three images feed the three-image layout; appName and cta fill the extra fields of the
        // icon and video layouts.
        AdQueue.Ad ad = ad("Title", 3);
        ad.appName = "Game app";
        ad.cta = "Open";
        LinearLayout parent = new LinearLayout(game);
        // The order is relied on below: index 2 is the icon view, 3 the small-image view, 4 the
        // three-image view and 5 the video view.
        View[] views = {
                NativeViewFactory.createBigImg4InterstitialAdView(ad, parent),
                NativeViewFactory.createBigImgAdView(ad, parent),
                NativeViewFactory.createIconAdView(ad, parent),
                NativeViewFactory.createSmallImgAdView(ad, parent),
                NativeViewFactory.createThreeImgAdView(ad, parent),
                NativeViewFactory.createVideoAdView(ad, parent)};
        for (View view : views) {
            assertEquals("Title", ((TextView) byId(view, "zhexin_ad_title_tv")).getText().toString());
            assertEquals("AD", ((TextView) byId(view, "zhexin_ad_label_tv")).getText().toString());
            assertEquals(View.VISIBLE, byId(view, "zhexin_ad_download_btn").getVisibility());
        }
        assertEquals("Game app", ((TextView) byId(views[2], "zhexin_ad_app_name_tv")).getText().toString());
        assertEquals("Open", ((TextView) byId(views[5], "zhexin_ad_show_detail_tv")).getText().toString());
        // Checked are the interstitial view's image, the icon view's image, the third image of the
        // three-image view and the video preview; each is set asynchronously.
        ImageView[] images = {(ImageView) byId(views[0], "zhexin_ad_img_iv"), (ImageView) byId(views[2], "zhexin_ad_img_iv"),
                (ImageView) byId(views[4], "zhexin_ad_img3_iv"), ((NativeVideoView) byId(views[5], "zhexin_ad_video")).getPreviewImageView()};
        for (ImageView image : images) {
            assertTrue(await(() -> image.getDrawable() != null));
        }

        // The dislike button removes its view from the parent, so the view must be attached first.
        parent.addView(views[3]);
        byId(views[3], "zhexin_unlike_iv").performClick();
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void threeImageAdNeedsThreeImagesAndDownloadNeedsAnApp() throws Exception {
        start();
        // The ad has no appName, so the download button is hidden. With only two images, none of
        // the three image views is filled.
        View view = NativeViewFactory.createThreeImgAdView(ad("Two images", 2), new LinearLayout(game));
        assertEquals(View.GONE, byId(view, "zhexin_ad_download_btn").getVisibility());
        // A fixed wait, then a looper run, gives any image load time to land, so null drawables
        // mean nothing was loaded rather than that it arrived late.
        Thread.sleep(300);
        idle();
        for (String name : new String[]{"zhexin_ad_img1_iv", "zhexin_ad_img2_iv", "zhexin_ad_img3_iv"}) {
            assertNull(((ImageView) byId(view, name)).getDrawable());
        }
    }

    @Test
    public void adGateClosesOnlyWithFlagZeroAndLimited() {
        start();
        // newProcess leaves MEDIA_FLAG at 0 and isUnlimited true, so the gate is open. It closes
        // only when the flag is 0 and isUnlimited is false together.
        assertTrue(HMSMediaManager.canShowAD());
        HMSMediaManager.isUnlimited = false;
        assertFalse(HMSMediaManager.canShowAD());
        AdQueue.add(Constants.BANNER_POS_ID, new AdQueue.Ad("Banner"));
        HMSMediaManager.loadBanner(false);
        idle();
        assertNull("a closed gate loads nothing", banner());
        // A non-zero flag reopens the gate even while isUnlimited stays false.
        ILBridge.MEDIA_FLAG = 1;
        assertTrue(HMSMediaManager.canShowAD());
    }

    @Test
    public void resourcesAreFoundByName() {
        start();
        // Lookups are by name. The anim lookup yields 0, the value for a resource that is not
        // found.
        assertEquals("Garlebex", game.getString(HMSMediaManager.getResourceString("app_name")));
        assertNotEquals(0, HMSMediaManager.getResourceLayout("zhexin_hms_activity_splash"));
        assertNotEquals(0, HMSMediaManager.getResourceDrawable("app_icon"));
        assertNotEquals(0, HMSMediaManager.getResourceColor("zhexin_ad_close"));
        // The one-argument form looks the name up as an id, matching the two-argument call with
        // "id".
        assertEquals(HMSMediaManager.getResourceId("logo"), HMSMediaManager.getResourceId("id", "logo"));
        assertEquals(0, HMSMediaManager.getResourceAnim("zhexin_slide_in_right"));
    }
}
