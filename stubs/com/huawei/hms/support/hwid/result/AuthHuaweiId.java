// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hms.support.hwid.result;

/**
 * Its realName and adult flags have no HMS Core counterpart.
 */
public class AuthHuaweiId {
    private final String openId;
    private final String displayName;
    public boolean realName = true;
    public boolean adult = true;

    public AuthHuaweiId(String openId, String displayName) {
        this.openId = openId;
        this.displayName = displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
