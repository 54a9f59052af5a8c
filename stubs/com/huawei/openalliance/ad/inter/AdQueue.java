// Stand-in for Huawei's ads kit (stubs/, not the SDK): answers only with ads that a run or a test queued in AdQueue.
package com.huawei.openalliance.ad.inter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.AppInfo;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one place where a run or a test queues the ads that an ad id will be answered with. A load
 * takes every ad queued for its id; an id with none is answered with NO_FILL.
 */
public class AdQueue {
    public static final int NO_FILL = 204;
    private static final Map<String, List<Ad>> QUEUED = new HashMap<>();

    public static synchronized void add(String adId, Ad... ads) {
        List<Ad> list = QUEUED.get(adId);
        if (list == null) {
            QUEUED.put(adId, list = new ArrayList<>());
        }
        for (Ad ad : ads) {
            list.add(ad);
        }
    }

    public static synchronized boolean has(String adId) {
        return QUEUED.containsKey(adId);
    }

    public static synchronized List<Ad> take(String adId) {
        List<Ad> list = QUEUED.remove(adId);
        return list == null ? new ArrayList<Ad>() : list;
    }

    public static synchronized void clear() {
        QUEUED.clear();
    }

    /** Takes the ads of each id that has some, typed as the loader's listener wants them. */
    @SuppressWarnings("unchecked")
    static <T> Map<String, List<T>> takeAll(String[] adIds) {
        Map<String, List<T>> map = new HashMap<>();
        for (String adId : adIds) {
            List<Ad> ads = take(adId);
            if (!ads.isEmpty()) {
                map.put(adId, (List<T>) new ArrayList<Object>(ads));
            }
        }
        return map;
    }

    /** The kit answers on the main thread, after the call that asked. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Shows an ad's title in a view of the kit's. */
    public static void show(ViewGroup parent, Ad ad) {
        TextView text = new TextView(parent.getContext());
        text.setText(ad.title);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFF1565C0);
        text.setPadding(16, 16, 16, 16);
        parent.addView(text);
    }

    /** An ad as a run or a test gives it: native (title, images, app) or rewarded. */
    public static class Ad implements INativeAd, IRewardAd {
        public String title;
        public String label = "AD";
        public String cta = "";
        public String appName;
        public int creativeType;
        public boolean valid = true;
        public boolean expired;
        public boolean clicked;
        /** How long a splash ad shows before it is dismissed, in ms. */
        public long displayTime = 5000;
        public final List<ImageInfo> imageInfos = new ArrayList<>();

        public Ad(String title, String... imageUrls) {
            this.title = title;
            for (String url : imageUrls) {
                imageInfos.add(new ImageInfo(url));
            }
        }

        public String getTitle() { return title; }
        public String getLabel() { return label; }
        public String getCta() { return cta; }
        public AppInfo getAppInfo() { return appName == null ? null : new AppInfo(appName); }
        public int getCreativeType() { return creativeType; }
        public List<ImageInfo> getImageInfos() { return imageInfos; }
        public boolean isValid() { return valid; }
        public boolean isExpired() { return expired; }
        public boolean isClicked() { return clicked; }

        /** Plays through: shown, completed, rewarded, closed. */
        public void show(Activity activity, IRewardAdStatusListener listener) {
            listener.onAdShown();
            listener.onAdCompleted();
            listener.onRewarded();
            listener.onAdClosed();
        }
    }
}
