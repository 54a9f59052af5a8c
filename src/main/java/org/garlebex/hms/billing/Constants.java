package org.garlebex.hms.billing;

public class Constants {
    public static final String TAG = "HMS_BILLING";
    public static final String SDKVersion = "1.0";
    /**
     * Request code of the payment screen, answered in the game activity's onActivityResult.
     */
    public static final int requestCode = 4002;
}
