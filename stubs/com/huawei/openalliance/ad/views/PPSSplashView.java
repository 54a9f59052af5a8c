// Stand-in for Huawei's ads kit (stubs/, not the SDK): shows what AdQueue answers.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.AdQueue;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

import java.util.List;

/**
 * Shows the first ad queued for the slot's first id with the app's logo and name, reports it
 * loaded, and reports it dismissed once the ad's display time is over.
 */
public class PPSSplashView extends FrameLayout {
    private AdSlotParam adSlotParam;
    private View logo;
    private int logoResId;
    private int mediaNameResId;
    private AdListener listener;

    public PPSSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSlotParam(AdSlotParam adSlotParam) {
        this.adSlotParam = adSlotParam;
    }

    /**
     * The slogan becomes this view's background and stays behind the ad, whereas in the Huawei ads
     * kit it shows only until the splash ad appears.
     */
    public void setSloganResId(int resId) {
        setBackgroundResource(resId);
    }

    public void setLogo(View logo) {
        this.logo = logo;
    }

    public void setLogoResId(int resId) {
        this.logoResId = resId;
    }

    public void setMediaNameResId(int resId) {
        this.mediaNameResId = resId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final List<AdQueue.Ad> ads = AdQueue.take(adSlotParam.getAdIds().get(0));
        AdQueue.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onAdFailedToLoad(AdQueue.NO_FILL);
                    return;
                }
                AdQueue.show(PPSSplashView.this, ads.get(0));
                if (logo instanceof ViewGroup) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(logoResId);
                    TextView name = new TextView(getContext());
                    name.setText(mediaNameResId);
                    ((ViewGroup) logo).addView(icon);
                    ((ViewGroup) logo).addView(name);
                }
                if (logo != null) {
                    logo.setVisibility(VISIBLE);
                }
                listener.onAdLoaded();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, ads.get(0).displayTime);
            }
        });
    }
}
