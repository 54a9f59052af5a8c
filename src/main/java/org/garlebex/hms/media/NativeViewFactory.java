/*
 * Builds Huawei native ad views from an INativeAd, with one factory method per layout: big image
 * with a close control, big image, icon, small image, three images and video. Each method inflates
 * a layout found by name through getResourceId and binds the PPSNativeView root to the ad. It then
 * fills the title and label text, registers the download button and hides it when registration
 * fails, and loads pictures through UiHelper.loadImg. The returned view is not attached to
 * anything. The caller adds it to nativeAdContainer, which these methods use only for its Context
 * and for clearing it when the user closes or dismisses the ad.
 */
package org.garlebex.hms.media;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.NativeVideoView;
import com.huawei.openalliance.ad.views.PPSNativeView;

import java.util.ArrayList;
import java.util.List;

import org.garlebex.data.DataUploader;
import org.garlebex.sharp.ILBridge;
import org.garlebex.util.UiHelper;

public class NativeViewFactory {
    /**
     * Log tag for every log line in this class; RewardLoader uses the same string for its TAG, so
     * both can be filtered together.
     */
    public static final String MEDIA_LOADER_TAG = "HMS_MEDIA";

    //-------------------------------------------------------------------

    /**
     * 展示插屏大图广告，有标题，有下载按钮，有关闭按钮
     */
    public static View createBigImg4InterstitialAdView(final INativeAd nativeAd, final ViewGroup nativeAdContainer) {
        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView");

        // Only the container's Context is used here. Inflating with a null parent means the root's
        // layout_* attributes take effect only once the caller adds the view to a parent, and this
        // method never attaches it to nativeAdContainer itself.
        final LayoutInflater inflater = LayoutInflater.from(nativeAdContainer.getContext());
        View adRootView = inflater.inflate(getResourceId("layout", "zhexin_ad_item_native_big_img_for_native_interstitial"), null);
        // The layout must contain a PPSNativeView with this id as the binding root; if the id is
        // missing, findViewById returns null and the register call below throws
        // NullPointerException.
        PPSNativeView nativeView = adRootView.findViewById(getResourceId("id", "zhexin_ad_root_layout"));
        nativeView.register(nativeAd);

        //needs to use findViewById method to get the views defined in the layout
        TextView titleView = adRootView.findViewById(getResourceId("id", "zhexin_ad_title_tv"));
        ImageView imgView = adRootView.findViewById(getResourceId("id", "zhexin_ad_img_iv"));
        TextView labelTxt = adRootView.findViewById(getResourceId("id", "zhexin_ad_label_tv"));
        AppDownloadButton downBtn = adRootView.findViewById(getResourceId("id", "zhexin_ad_download_btn"));
        RelativeLayout close = adRootView.findViewById(getResourceId("id", "zhexin_close_layout"));

        titleView.setText(nativeAd.getTitle());
        labelTxt.setText(nativeAd.getLabel());

        // The button is shown and its status refreshed only when register accepts it; on false it
        // is set GONE so an unbound button takes no space in the layout.
        boolean registered = nativeView.register(downBtn);
        if (registered) {
            downBtn.setVisibility(View.VISIBLE);
            downBtn.refreshStatus();
        } else {
            downBtn.setVisibility(View.GONE);
        }

        // Unlike the other factory methods, closing this variant also uploads an AD_EVT_CLOSED
        // event for the native interstitial type; removeAllViews clears every child of the
        // container, not only this ad view.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView：" + " close OnClickListener");
                nativeAdContainer.removeAllViews();
                ILBridge.dataUploadAd(DataUploader.AD_TYPE_INTERSTITIAL_NATIVE, DataUploader.AD_EVT_CLOSED);
            }
        });

        // These log lines print each looked-up view; a layout id that did not resolve would show
        // as null for imgView here, since the other views were already used above and would have
        // thrown earlier.
        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView: adRootView="+adRootView);
        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView: title="+titleView);
        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView: imgView="+imgView);
        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView: label="+labelTxt);
        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView: downBtn="+downBtn);
        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView: close="+close);

        // The first entry of getImageInfos is the picture, so the ad must carry at least one
        // image; an empty list makes get(0) throw IndexOutOfBoundsException.
        UiHelper.loadImg(nativeAd.getImageInfos().get(0), imgView);

        Log.d(MEDIA_LOADER_TAG, "NativeViewFactory -> createBigImg4InterstitialAdView: nativeView="+nativeView);
        return adRootView;
    }

    //-------------------------------------------------------------------

    /**
     * 展示大图广告，有标题，有下载按钮
     */
    public static View createBigImgAdView(final INativeAd nativeAd, final ViewGroup nativeAdContainer) {
        final LayoutInflater inflater = LayoutInflater.from(nativeAdContainer.getContext());
        // Same layout as the interstitial variant, but the unlike icon is wired instead of the
        // close layout and no close event is uploaded.
        View adRootView = inflater.inflate(getResourceId("layout", "zhexin_ad_item_native_big_img_for_native_interstitial"), null);
        PPSNativeView nativeView = adRootView.findViewById(getResourceId("id", "zhexin_ad_root_layout"));
        nativeView.register(nativeAd);

        //needs to use findViewById method to get the views defined in the layout
        TextView titleView = adRootView.findViewById(getResourceId("id", "zhexin_ad_title_tv"));
        ImageView imgView = adRootView.findViewById(getResourceId("id", "zhexin_ad_img_iv"));
        TextView labelTxt = adRootView.findViewById(getResourceId("id", "zhexin_ad_label_tv"));
        AppDownloadButton downBtn = adRootView.findViewById(getResourceId("id", "zhexin_ad_download_btn"));
        ImageView unlike = adRootView.findViewById(getResourceId("id", "zhexin_unlike_iv"));

        titleView.setText(nativeAd.getTitle());
        labelTxt.setText(nativeAd.getLabel());
        boolean registered = nativeView.register(downBtn);
        if (registered) {
            downBtn.setVisibility(View.VISIBLE);
            downBtn.refreshStatus();
        } else {
            downBtn.setVisibility(View.GONE);
        }

        // Dismissing only empties the container; nothing is uploaded and the binding on nativeView
        // is not released in this method.
        unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdContainer.removeAllViews();
            }
        });

        // Same single-image precondition as the interstitial variant: at least one ImageInfo is
        // needed.
        UiHelper.loadImg(nativeAd.getImageInfos().get(0), imgView);
        return adRootView;
    }

    //-------------------------------------------------------------------

    /**
     * 展示icon广告，有title，有Icon
     */
    public static View createIconAdView(final INativeAd nativeAd, final ViewGroup nativeAdContainer) {
        final LayoutInflater inflater = LayoutInflater.from(nativeAdContainer.getContext());
        // The icon layout adds an app name text view to the fields that the image layouts use.
        View adRootView = inflater.inflate(getResourceId("layout", "zhexin_ad_item_native_icon"), null);
        PPSNativeView nativeView = adRootView.findViewById(getResourceId("id", "zhexin_ad_root_layout"));
        nativeView.register(nativeAd);

        //needs to use findViewById method to get the views defined in the layout
        TextView appNameTv = adRootView.findViewById(getResourceId("id", "zhexin_ad_app_name_tv"));
        TextView titleView = adRootView.findViewById(getResourceId("id", "zhexin_ad_title_tv"));
        ImageView imgView = adRootView.findViewById(getResourceId("id", "zhexin_ad_img_iv"));
        TextView labelTxt = adRootView.findViewById(getResourceId("id", "zhexin_ad_label_tv"));
        AppDownloadButton downBtn = adRootView.findViewById(getResourceId("id", "zhexin_ad_download_btn"));
        ImageView unlike = adRootView.findViewById(getResourceId("id", "zhexin_unlike_iv"));

        titleView.setText(nativeAd.getTitle());
        labelTxt.setText(nativeAd.getLabel());
        // App info is optional: when getAppInfo returns null, the app name view keeps whatever
        // text the layout defines.
        if (nativeAd.getAppInfo() != null) {
            appNameTv.setText(nativeAd.getAppInfo().getAppName());
        }
        boolean registered = nativeView.register(downBtn);
        if (registered) {
            downBtn.setVisibility(View.VISIBLE);
            downBtn.refreshStatus();
        } else {
            downBtn.setVisibility(View.GONE);
        }

        unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdContainer.removeAllViews();
            }
        });

        // The icon goes into the same zhexin_ad_img_iv id, again taken from the first ImageInfo,
        // so an empty image list throws here too.
        UiHelper.loadImg(nativeAd.getImageInfos().get(0), imgView);
        return adRootView;
    }

    //-------------------------------------------------------------------

    /**
     * 展示小图广告，有标题，有下载按钮
     */
    public static View createSmallImgAdView(final INativeAd nativeAd, final ViewGroup nativeAdContainer) {
        final LayoutInflater inflater = LayoutInflater.from(nativeAdContainer.getContext());
        // Apart from the layout name, the binding steps match createBigImgAdView.
        View adRootView = inflater.inflate(getResourceId("layout", "zhexin_ad_item_native_small_img"), null);
        PPSNativeView nativeView = adRootView.findViewById(getResourceId("id", "zhexin_ad_root_layout"));
        nativeView.register(nativeAd);

        //needs to use findViewById method to get the views defined in the layout
        TextView titleView = adRootView.findViewById(getResourceId("id", "zhexin_ad_title_tv"));
        ImageView imgView = adRootView.findViewById(getResourceId("id", "zhexin_ad_img_iv"));
        TextView labelTxt = adRootView.findViewById(getResourceId("id", "zhexin_ad_label_tv"));
        AppDownloadButton downBtn = adRootView.findViewById(getResourceId("id", "zhexin_ad_download_btn"));
        ImageView unlike = adRootView.findViewById(getResourceId("id", "zhexin_unlike_iv"));

        titleView.setText(nativeAd.getTitle());
        labelTxt.setText(nativeAd.getLabel());
        boolean registered = nativeView.register(downBtn);
        if (registered) {
            downBtn.setVisibility(View.VISIBLE);
            downBtn.refreshStatus();
        } else {
            downBtn.setVisibility(View.GONE);
        }

        unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdContainer.removeAllViews();
            }
        });

        UiHelper.loadImg(nativeAd.getImageInfos().get(0), imgView);
        return adRootView;
    }

    //-------------------------------------------------------------------

    /**
     * 展示3图广告，有标题，有图，有下载按钮
     */
    public static View createThreeImgAdView(final INativeAd nativeAd, final ViewGroup nativeAdContainer) {
        final LayoutInflater inflater = LayoutInflater.from(nativeAdContainer.getContext());
        // The three-image layout uses separate ids from zhexin_ad_img1_iv to zhexin_ad_img3_iv in
        // place of zhexin_ad_img_iv.
        View adRootView = inflater.inflate(getResourceId("layout", "zhexin_ad_item_native_three_img"), null);
        PPSNativeView nativeView = adRootView.findViewById(getResourceId("id", "zhexin_ad_root_layout"));
        nativeView.register(nativeAd);

        //needs to use findViewById method to get the views defined in the layout
        TextView titleView = adRootView.findViewById(getResourceId("id", "zhexin_ad_title_tv"));
        ImageView imgView1 = adRootView.findViewById(getResourceId("id", "zhexin_ad_img1_iv"));
        ImageView imgView2 = adRootView.findViewById(getResourceId("id", "zhexin_ad_img2_iv"));
        ImageView imgView3 = adRootView.findViewById(getResourceId("id", "zhexin_ad_img3_iv"));
        TextView labelTxt = adRootView.findViewById(getResourceId("id", "zhexin_ad_label_tv"));
        AppDownloadButton downBtn = adRootView.findViewById(getResourceId("id", "zhexin_ad_download_btn"));
        ImageView unlike = adRootView.findViewById(getResourceId("id", "zhexin_unlike_iv"));

        titleView.setText(nativeAd.getTitle());
        labelTxt.setText(nativeAd.getLabel());
        boolean registered = nativeView.register(downBtn);
        if (registered) {
            downBtn.setVisibility(View.VISIBLE);
            downBtn.refreshStatus();
        } else {
            downBtn.setVisibility(View.GONE);
        }

        unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdContainer.removeAllViews();
            }
        });

        List<ImageInfo> list = nativeAd.getImageInfos();
        // All three images load or none do. With a null list or fewer than three entries, say two,
        // the block is skipped and the three views keep their layout defaults, so unlike the other
        // methods this one does not throw on a short list. Entries past the third are ignored.
        if (list != null && list.size() >= 3) {
            UiHelper.loadImg(list.get(0), imgView1);
            UiHelper.loadImg(list.get(1), imgView2);
            UiHelper.loadImg(list.get(2), imgView3);
        }
        return adRootView;
    }

    //-------------------------------------------------------------------

    /**
     * 展示视频广告，有标题，有视频，有下载按钮
     */
    public static View createVideoAdView(final INativeAd nativeAd, final ViewGroup nativeAdContainer) {
        final LayoutInflater inflater = LayoutInflater.from(nativeAdContainer.getContext());
        View adRootView = inflater.inflate(getResourceId("layout", "zhexin_ad_item_native_video"), null);
        PPSNativeView nativeView = adRootView.findViewById(getResourceId("id", "zhexin_ad_root_layout"));
        nativeView.register(nativeAd);

        //needs to use findViewById method to get the views defined in the layout
        TextView titleView = adRootView.findViewById(getResourceId("id", "zhexin_ad_title_tv"));
        NativeVideoView videoView = adRootView.findViewById(getResourceId("id", "zhexin_ad_video"));
        // Call-to-action text view; it is filled from getCta and passed below as the only extra
        // click view.
        TextView ctaView = adRootView.findViewById(getResourceId("id", "zhexin_ad_show_detail_tv"));
        TextView labelTxt = adRootView.findViewById(getResourceId("id", "zhexin_ad_label_tv"));
        AppDownloadButton downBtn = adRootView.findViewById(getResourceId("id", "zhexin_ad_download_btn"));
        ImageView unlike = adRootView.findViewById(getResourceId("id", "zhexin_unlike_iv"));

        titleView.setText(nativeAd.getTitle());
        labelTxt.setText(nativeAd.getLabel());
        ctaView.setText(nativeAd.getCta());

        // This second register call binds the same ad again, now passing the CTA view as a click
        // view and videoView as the media view.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(ctaView);
        nativeView.register(nativeAd, clickViewList, videoView);

        boolean registered = nativeView.register(downBtn);
        if (registered) {
            downBtn.setVisibility(View.VISIBLE);
            downBtn.refreshStatus();
        } else {
            downBtn.setVisibility(View.GONE);
        }

        // The first ImageInfo goes into the video view's preview image rather than a separate
        // ImageView, so a non-empty image list is still required.
        UiHelper.loadImg(nativeAd.getImageInfos().get(0), videoView.getPreviewImageView());

        unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdContainer.removeAllViews();
            }
        });
        return adRootView;
    }

    //-------------------------------------------------------------------

    private static int getResourceId(final String type, final String id) {
        // Resolves a resource by type ("layout" or "id" in this class) and name through
        // HMSMediaManager, so layouts and ids are addressed by their string names instead of
        // compiled R fields.
        return HMSMediaManager.getResourceId(type, id);
    }
}
