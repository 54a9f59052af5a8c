// Stand-in for Huawei's ads kit (stubs/, not the SDK).
package com.huawei.openalliance.ad.inter.data;

import java.util.List;

public interface INativeAd {
    String getTitle();

    String getLabel();

    String getCta();

    AppInfo getAppInfo();

    int getCreativeType();

    List<ImageInfo> getImageInfos();

    boolean isValid();

    boolean isExpired();

    boolean isClicked();
}
