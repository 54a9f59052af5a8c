// Stand-in for HMS Core (stubs/, not the SDK). The player is the account signed in through
// HuaweiIdAuthManager; with none, every call fails with 7013 (not signed in).
package com.huawei.hms.jos.games.player;

import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import org.json.JSONObject;

/**
 * Tasks come back already finished, and onTrialTimeout is never called here, unlike HMS Core,
 * which calls it when trial time runs out.
 */
public class PlayersClientImpl implements PlayersClient {
    public static final int NOT_SIGNED_IN = 7013;
    private GameTrialProcess gameTrialProcess;

    @Override
    public void setGameTrialProcess(GameTrialProcess gameTrialProcess) {
        this.gameTrialProcess = gameTrialProcess;
    }

    public Task<Player> getCurrentPlayer() {
        AuthHuaweiId account = HuaweiIdAuthManager.signedIn;
        if (account == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN)));
        }
        if (gameTrialProcess != null) {
            gameTrialProcess.onCheckRealNameResult(account.realName);
        }
        return Task.forResult(new Player(account.getOpenId(), account.getDisplayName()));
    }

    @Override
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String sessionId) {
        AuthHuaweiId account = HuaweiIdAuthManager.signedIn;
        if (account == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN)));
        }
        return Task.forResult(new PlayerExtraInfo(account.getOpenId(), account.realName, account.adult));
    }

    /** Answers with the event's id as its transactionId. */
    @Override
    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        Log.i("PlayersClient", "submitPlayerEvent " + eventType + " player=" + playerId + ", id=" + eventId);
        if (HuaweiIdAuthManager.signedIn == null) {
            return Task.forException(new ApiException(new Status(NOT_SIGNED_IN)));
        }
        try {
            return Task.forResult(new JSONObject().put("transactionId", eventId).toString());
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}
