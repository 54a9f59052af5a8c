/*
 * Holds the ad slot ids and flags read by the loaders; HMSMediaManager.initLoader initialises only
 * the loaders whose id is neither empty nor "0".
 */
package org.garlebex.hms.media;

public class Constants {
    public static String MAIN_ACTIVITY = "org.garlebex.player.PlayerMainActivity";
    public static String APP_ID = "YOUR_APP_ID";
    public static String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";
    public static String LAND_SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";
    public static String BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    public static String REWARDED_VIDEO_POS_ID = "YOUR_REWARDED_VIDEO_POS_ID";
    public static String NATIVE_BANNER_POS_ID = "0";
    public static String NATIVE_POS_ID = "YOUR_NATIVE_POS_ID";
    public static String NATIVE_INTER_POS_ID = "YOUR_NATIVE_INTER_POS_ID";
    public static String NATIVE_VIDEO_POS_ID = "0";

    public static boolean IS_BANNER_LOOP = false;
    /**
     * Passed as the second argument of every NativeLoader.loadAds call.
     */
    public static boolean IS_TEST = false;
}
