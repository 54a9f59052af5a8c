// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private final String playerId;
    private final boolean isRealName;
    private final boolean isAdult;

    public PlayerExtraInfo(String playerId, boolean isRealName, boolean isAdult) {
        this.playerId = playerId;
        this.isRealName = isRealName;
        this.isAdult = isAdult;
    }

    public String getPlayerId() {
        return playerId;
    }

    public boolean getIsRealName() {
        return isRealName;
    }

    public boolean getIsAdult() {
        return isAdult;
    }

    /** Minutes played today; no play time is counted here. */
    public int getPlayerDuration() {
        return 0;
    }
}
