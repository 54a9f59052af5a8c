// Stand-in for HMS Core (stubs/, not the SDK). Silent sign-in gives the signed-in account: with none it
// fails with 2002 (sign-in needed), with one that isn't real-named with 7021.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    /** The action of the sign-in screen. */
    public static final String SIGN_IN_ACTION = "com.huawei.hms.account.SIGN_IN";
    public static final int SIGN_IN_REQUIRED = 2002;
    public static final int NOT_REAL_NAME = 7021;

    public Task<AuthHuaweiId> silentSignIn() {
        AuthHuaweiId account = HuaweiIdAuthManager.signedIn;
        if (account == null) {
            return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        }
        if (!account.realName) {
            return Task.forException(new ApiException(new Status(NOT_REAL_NAME)));
        }
        return Task.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }
}
