// Stand-in for Huawei's ads kit (stubs/, not the SDK): answers only with ads that a run or a test queued in AdQueue.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.List;
import java.util.Map;

public class NativeAdLoader {
    private final String[] adIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {
        this.adIds = adIds;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void enableDirectReturnVideoAd(boolean enable) {
    }

    public void loadAds(int deviceType, boolean test) {
        final Map<String, List<INativeAd>> ads = AdQueue.takeAll(adIds);
        AdQueue.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onAdFailed(AdQueue.NO_FILL);
                } else {
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }
}
