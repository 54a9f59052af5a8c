// Stand-in for Huawei's ads kit (stubs/, not the SDK).
package com.huawei.openalliance.ad.beans.parameter;

import java.util.List;

/**
 * Unlike the kit, keeps only the ad ids; the other setters ignore their values.
 */
public class AdSlotParam {
    private List<String> adIds;

    public List<String> getAdIds() {
        return adIds;
    }

    public static class Builder {
        private final AdSlotParam param = new AdSlotParam();

        public Builder setAdIds(List<String> adIds) {
            param.adIds = adIds;
            return this;
        }

        public Builder setTest(boolean test) {
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlotParam build() {
            return param;
        }
    }
}
