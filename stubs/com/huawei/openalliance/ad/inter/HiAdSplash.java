// Stand-in for Huawei's ads kit (stubs/, not the SDK): answers only with ads that a run or a test queued in AdQueue.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;

public class HiAdSplash {
    private static final HiAdSplash INSTANCE = new HiAdSplash();

    public static HiAdSplash getInstance(Context context) {
        return INSTANCE;
    }

    public void setSloganDefTime(int millis) {
    }

    /** True when an ad is queued for the slot's first id. */
    public boolean isAvailable(AdSlotParam param) {
        return AdQueue.has(param.getAdIds().get(0));
    }
}
