// Stand-in for Huawei's ads kit (stubs/, not the SDK).
package com.huawei.openalliance.ad.inter.data;

public class BannerSize {
    public static final BannerSize BANNER = new BannerSize();
}
