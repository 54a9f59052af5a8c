/*
 * Keeps the signed-in account in one shared instance; updateAuthHuaweiId replaces the held
 * account, and passing null clears it.
 */
package org.garlebex.hms.billing.common;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Holds the signed-in account.
 */
public class SignInCenter {
    private static final SignInCenter INSTANCE = new SignInCenter();

    private AuthHuaweiId authHuaweiId;

    public static SignInCenter get() {
        return INSTANCE;
    }

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }
}
