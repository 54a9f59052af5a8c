// Stand-in for Huawei's ads kit (stubs/, not the SDK): answers only with ads that a run or a test queued in AdQueue.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.util.Log;

public class HiAd {
    private static final HiAd INSTANCE = new HiAd();
    private boolean enableUserInfo;

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void initLog(boolean enable, int level) {
        Log.i("HiAd", "initLog enable=" + enable + ", level=" + level);
    }

    public void enableUserInfo(boolean enable) {
        enableUserInfo = enable;
    }

    public boolean isEnableUserInfo() {
        return enableUserInfo;
    }
}
