// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    public void setPriceType(int priceType) {
    }
}
