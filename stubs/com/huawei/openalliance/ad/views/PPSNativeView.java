// Stand-in for Huawei's ads kit (stubs/, not the SDK): shows what AdQueue answers.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.inter.data.INativeAd;

import java.util.List;

public class PPSNativeView extends RelativeLayout {
    private INativeAd nativeAd;

    public PPSNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void register(INativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void register(INativeAd nativeAd, List<View> clickViews, NativeVideoView videoView) {
        this.nativeAd = nativeAd;
    }

    /** True when the registered ad is an app to download. */
    public boolean register(AppDownloadButton button) {
        return nativeAd != null && nativeAd.getAppInfo() != null;
    }
}
