// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hms.jos.games.player;

public interface GameTrialProcess {
    void onCheckRealNameResult(boolean hasRealName);

    void onTrialTimeout();
}
