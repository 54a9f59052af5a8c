// Stand-in for Huawei's ads kit (stubs/, not the SDK): shows what AdQueue answers.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.inter.AdQueue;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;

import java.util.List;

public class PPSBannerView extends FrameLayout {
    private String adId;
    private BannerAdListener listener;

    public PPSBannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Banner size and refresh interval (next method) are ignored here, whereas the Huawei ads kit
     * applies the size and reloads the banner at that interval.
     */
    public void setBannerSize(BannerSize bannerSize) {
    }

    public void setBannerRefresh(long seconds) {
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final List<AdQueue.Ad> ads = AdQueue.take(adId);
        AdQueue.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onAdFailedToLoad(AdQueue.NO_FILL);
                    return;
                }
                removeAllViews();
                AdQueue.show(PPSBannerView.this, ads.get(0));
                listener.onAdLoaded();
            }
        });
    }
}
