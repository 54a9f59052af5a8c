// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hms.jos.games.player;

public class Player {
    private final String playerId;
    private final String displayName;
    private final String signTs = String.valueOf(System.currentTimeMillis());

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getLevel() {
        return 1;
    }

    public String getSignTs() {
        return signTs;
    }

    /** Signing needs the game server's key, which isn't here: the sign is empty. */
    public String getPlayerSign() {
        return "";
    }
}
