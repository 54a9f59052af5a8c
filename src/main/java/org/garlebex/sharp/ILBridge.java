package org.garlebex.sharp;

import org.garlebex.data.DataUploader;

/**
 * Bridge between the game and the shell: the game sets MEDIA_FLAG, and ad and payment events go
 * on to the data centre.
 */
public class ILBridge {
    /**
     * Set by the game; 0 closes HMSMediaManager.canShowAD unless isUnlimited is true.
     */
    public static int MEDIA_FLAG = 0;

    public static int getMediaFlag() {
        return MEDIA_FLAG;
    }

    public static void dataUploadAd(String type, String event) {
        DataUploader.uploadAd(type, event);
    }

    public static void dataUploadPay(String money, boolean success) {
        DataUploader.uploadPay(money, success);
    }
}
