/*
 * Hosts the game screen: onCreate makes a bare FrameLayout the content and hands it to the media
 * manager as the place for ads, then starts the billing manager with the application and this
 * activity. Resume, pause and destroy are forwarded to billing, and onActivityResult routes the
 * answers of the sign-in and payment screens back to it.
 */
package org.garlebex.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.garlebex.hms.billing.Constants;
import org.garlebex.hms.billing.HMSBillingManager;
import org.garlebex.hms.media.HMSMediaManager;

/**
 * The game screen: its FrameLayout is the ad container. The game's own content is Unity's.
 */
public class PlayerMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);

        HMSMediaManager.initContext(this);
        HMSMediaManager.initLoader(this, frame);
        HMSBillingManager.initContext(getApplication());
        HMSBillingManager.onGameActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HMSBillingManager.onResume();
    }

    @Override
    protected void onPause() {
        HMSBillingManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        HMSBillingManager.onExit();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in answer's intent is not read here; getCurrentPlayer is called once the
        // sign-in screen has closed.
        if (requestCode == HMSBillingManager.SIGN_IN_INTENT) {
            HMSBillingManager.getCurrentPlayer();
        } else if (requestCode == Constants.requestCode) {
            PurchaseResultInfo result = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            // Any return code other than success, a cancel included, goes to processPayFailResult.
            if (result.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
                // Only a successful payment is delivered, with the purchase data and its signature
                // passed on as parsed.
                HMSBillingManager.deliverProduct(result.getInAppPurchaseData(), result.getInAppDataSignature(), false);
            } else {
                HMSBillingManager.processPayFailResult();
            }
        }
    }
}
