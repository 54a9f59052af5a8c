package org.garlebex.hms.billing.common;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of a purchase's data against the app's payment public key.
 */
public class CipherUtil {
    private static final String TAG = "HMS_BILLING";
    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";

    /**
     * The app's payment public key (Base64, X.509), as the app's payment settings give it.
     */
    private static final String PUBLIC_KEY = "YOUR_PAY_PUBLIC_KEY";

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }

    /**
     * True only when sign is a valid SHA256-with-RSA signature of content under publicKey; false
     * on any fault.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "CipherUtil -> doCheck error: " + e);
            return false;
        }
    }
}
