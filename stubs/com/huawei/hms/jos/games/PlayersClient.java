// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

/**
 * Lacks getCurrentPlayer, unlike HMS Core's PlayersClient.
 */
public interface PlayersClient {
    void setGameTrialProcess(GameTrialProcess gameTrialProcess);

    Task<PlayerExtraInfo> getPlayerExtraInfo(String sessionId);

    Task<String> submitPlayerEvent(String playerId, String eventId, String eventType);
}
