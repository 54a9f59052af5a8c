/*
 * Connects a game activity to HMS for sign-in, player sessions and consumable in-app purchases,
 * keeping all of its state in static fields. initContext must run first so the login state can be
 * saved, and onGameActivityCreate must run next because nearly every call uses the stored
 * activity. That second call initializes the app client, checks for updates, registers
 * anti-addiction callbacks, tries a silent sign-in and replays any owned purchases through
 * deliverProduct. After sign-in, getCurrentPlayer reports a game-begin event and polls player
 * extra info every 15 minutes. payNew/payOld look up the product in a local price table and open
 * the purchase screen. deliverProduct then verifies the signed purchase, notifies the game,
 * records statistics and consumes the purchase.
 */
package org.garlebex.hms.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.garlebex.hms.billing.common.CipherUtil;
import org.garlebex.hms.billing.common.SignInCenter;
import org.garlebex.hms.media.RewardLoader;
import org.garlebex.purchase.PurchaseHelper;
import org.garlebex.sharp.ILBridge;
import org.garlebex.statistics.StatisticsByTapdb;
import org.garlebex.util.IOUtils;

public class HMSBillingManager {
    private static String TAG = Constants.TAG;
    /**
     * Set to true by initChannel; showFloatWindowNewWay checks it and runs the whole init chain
     * again if it is still false.
     */
    private static boolean hasInit = false;

    /**
     * Assigned only by initContext; setLoginState refuses to write while this is null.
     */
    private static Application appContext;

    /**
     * The activity from onGameActivityCreate; HMS clients, dialogs, toasts and activity launches
     * all go through it, so it must be set before any of them run.
     */
    private static Activity mActivity = null;
    /**
     * Starts non-empty, so the isEmpty guards in gameBegin and gamePlayExtra pass even before
     * getCurrentPlayer replaces it with the real player id.
     */
    private static String playerId = "test";
    private static PlayersClient playersClient = null;
    /**
     * Taken from the transactionId field of the game-begin response; gamePlayExtra sends it, and
     * gameEnd skips its report while it is empty.
     */
    private static String sessionId = null;
    private static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";
    /**
     * Loaded from the "pay_request_ids" preferences file in onGameActivityCreate;
     * removeCacheRequestId takes entries out by product id and writes the set back.
     */
    private static Set<String> unCheckPayRequestId = null;

    /**
     * Overwritten on each successful gamePlayExtra response with the player's real-name flag.
     */
    private static boolean isPassCert = false;//是否通过实名认证
    /**
     * Reset to false at the start of each isSupportPay check and set to true only when the
     * environment check succeeds.
     */
    private static boolean supportPay = false;//是否支持支付
    private static boolean isLogin = false;
    /**
     * Holds the product of the latest payOld call, or of the latest purchase that deliverProduct
     * parsed; processPayFailResult reports against this value.
     */
    private static String payProductId;
    /**
     * Cleared when payOld starts a purchase and set once createPurchaseIntent returns a usable
     * status.
     */
    private static boolean hasPay = false;
    /**
     * Request code given to startActivityForResult in signInNewWay, so the sign-in result comes
     * back to the activity's onActivityResult under this code.
     */
    public static final int SIGN_IN_INTENT = 3000;

    /**
     * Must be called before setLoginState, which uses appContext. It also hands the application to
     * the HMS utility before any client is created.
     */
    public static void initContext(Application appContext){
        Log.i(TAG,"HMSBillingManager initContext Version:"+Constants.SDKVersion);
        HuaweiMobileServicesUtil.setApplication(appContext);
        HMSBillingManager.appContext = appContext;
    }


    /**
     * The activity is stored first because every later step reads mActivity. Pending request ids
     * are then loaded, and initChannel starts sign-in. Finally addPurchases delivers any purchases
     * that are still owned from earlier sessions.
     */
    public static void onGameActivityCreate(Activity activity) {
        HMSBillingManager.mActivity = activity;

        // When the key is absent the new empty HashSet is returned, so unCheckPayRequestId is
        // never null after this line.
        unCheckPayRequestId = activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).getStringSet(UNCHECKPAYREQUESTID, new HashSet<String>());

        PurchaseHelper.initCache(mActivity);

        initChannel();
        addPurchases();
    }


    /**
     * 初始化
     */
    private static void initChannel() {
        // Initializes the apps client, then creates playersClient. That client must exist before
        // addListenerAntiAddiction and the onLogin chain use it. The update check, anti-addiction
        // registration and silent sign-in then start in that order, each one asynchronous.
        JosAppsClient client = JosApps.getJosAppsClient(mActivity);
        client.init();
        Log.i(TAG, "HMSBillingManager initChannel init success");
        // Set right after client.init() returns, which keeps showFloatWindowNewWay from running
        // this chain a second time.
        hasInit = true;

        playersClient = Games.getPlayersClient(mActivity);

        checkUpdate();
        addListenerAntiAddiction();
        onLogin();
    }


    /**
     * 添加防沉迷能力
     */
    private static void addListenerAntiAddiction() {
        Log.i(TAG, "HMSBillingManager addListenerAntiAddiction 防沉迷");

        // Both callbacks only log; neither the real-name result nor the trial timeout changes any
        // field or blocks play.
        playersClient.setGameTrialProcess(new GameTrialProcess() {
            @Override
            public void onCheckRealNameResult(boolean isRealName) {
                if (isRealName) {
                    Log.i(TAG, "HMSBillingManager gameBegin hasRealName 已实名");
                } else {
                    Log.i(TAG, "HMSBillingManager tryPlayListener hasRealName 未实名");
                }
            }

            @Override
            public void onTrialTimeout() {
                Log.i(TAG, "HMSBillingManager gameBegin onTrialTimeout 试玩结束");
            }
        });
    }


    /**
     * 注册查询历史购买接口
     * 如果有未发货的订单，则进行发货
     */
    public static void addPurchases() {
        Log.i(TAG, "HMSBillingManager addPurchases ");
        // Queries only consumable purchases. Each owned entry is sent to the two-argument
        // deliverProduct, which treats it as a recovered order (recovery cache entry and the
        // "补单成功" toast).
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Iap.getIapClient(mActivity).obtainOwnedPurchases(ownedPurchasesReq).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null) {
                    if (result.getInAppPurchaseDataList() != null) {
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            // The signature list is read by the same index i as the data list, so
                            // the two lists must line up one to one.
                            String inAppPurchaseDataSignature = result.getInAppSignature().get(i);

                            // 如果有未发货订单，则对订单进行发货
                            deliverProduct(inAppPurchaseData, inAppPurchaseDataSignature);

                            try {
                                // The purchase state is parsed here only for the log, after
                                // delivery has already been attempted, so the state does not
                                // affect whether deliverProduct runs; a parse failure is ignored.
                                int purchaseState = new InAppPurchaseData(inAppPurchaseData).getPurchaseState();
                                Log.i(TAG, "HMSBillingManager addPurchases inAppPurchaseData：" + inAppPurchaseData + "购买状态：" + purchaseState);
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Log.e(TAG, "HMSBillingManager addPurchases onFailure: " + e.getMessage());
                } else {
                    // Other external errors
                    Log.e(TAG, "HMSBillingManager addPurchases onFailure else: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches anti-addiction data for the current session and stores the real-name flag in
     * isPassCert. getCurrentPlayer calls it once and then on every heartbeat tick.
     */
    public static void gamePlayExtra() {
        if (TextUtils.isEmpty(playerId)) {
            Log.d(TAG, "HMSBillingManager gamePlayExtra GetCurrentPlayer first.");
        } else {
            Log.i(TAG, "HMSBillingManager gamePlayExtra, playerId=" + playerId);
            // sessionId comes from the asynchronous gameBegin response, so the first call from
            // getCurrentPlayer can run before it is filled and pass null.
            playersClient.getPlayerExtraInfo(sessionId).
                    addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
                        @Override
                        public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                            if (playerExtraInfo != null) {
                                Log.d(TAG, "HMSBillingManager gamePlayExtra onSuccess " +
                                        "IsRealName: " + playerExtraInfo.getIsRealName() +
                                        ", IsAdult: " + playerExtraInfo.getIsAdult() +
                                        ", PlayerId: " + playerExtraInfo.getPlayerId() +
                                        ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                                // A successful response also marks the player as logged in; the
                                // under-age branch only logs, while the real-name flag decides
                                // isPassCert.
                                isLogin = true;
                                if (!playerExtraInfo.getIsAdult()) {
                                    Log.d(TAG, "HMSBillingManager gamePlayExtra onSuccess: The player is under age");
                                }
                                if (!playerExtraInfo.getIsRealName()) {
                                    Log.d(TAG, "HMSBillingManager gamePlayExtra onSuccess: The player is no realname");
                                    isPassCert = false;
                                } else {
                                    isPassCert = true;
                                }
                            } else {
                                Log.d(TAG, "HMSBillingManager gamePlayExtra onSuccess " + "Player extra info is empty.");
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                int rtnCode = apiException.getStatusCode();
                                String result = "rtnCode:" + rtnCode;
                                Log.i(TAG, "HMSBillingManager gamePlayExtra onFailure: " + result);
                                // Status 7022 only adds an explanatory log line; every failure
                                // leaves isPassCert and isLogin unchanged.
                                if (rtnCode == 7022) {
                                    Log.i(TAG, "HMSBillingManager gamePlayExtra onFailure:" +
                                            "The player is an adult or has not been authenticated by real name");
                                }
                            }
                        }
                    });
        }
    }


    public static void getCurrentPlayer() {
        Log.i(TAG, "HMSBillingManager getCurrentPlayer");
        // The cast assumes Games.getPlayersClient returned PlayersClientImpl; any other
        // implementation would throw ClassCastException here.
        Task<Player> getCurrentPlayer = ((PlayersClientImpl) playersClient).getCurrentPlayer();
        getCurrentPlayer.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                // Call the methods and fields in the Player class.
                String result = " display:" + player.getDisplayName() + "\n"
                        + "playerId:" + player.getPlayerId() + "\n"
                        + "playerLevel:" + player.getLevel() + "\n"
                        + "timestamp:" + player.getSignTs() + "\n"
                        + "playerSign:" + player.getPlayerSign();
                Log.i(TAG, "HMSBillingManager getCurrentPlayer onSuccess " + result);
                isLogin = true;
                // playerId must be set before gameBegin, because gameBegin submits the event with
                // it and skips the event when it is empty.
                playerId = player.getPlayerId();

                gameBegin();
                setLoginState(true, playerId);
                // The player id and display name are passed on to the statistics helper so later
                // charge events belong to this user.
                StatisticsByTapdb.setUser(playerId);
                StatisticsByTapdb.setName(player.getDisplayName());
                //检查防沉迷15分钟
                gamePlayExtra();
                // A Handler built with no arguments binds to the looper of the thread running this
                // listener, so each timer tick re-runs gamePlayExtra on that thread rather than on
                // the Timer's own thread.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        gamePlayExtra();
                    }
                };

                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        handler.sendMessage(message);
                    }
                };
                // First tick after HEARTBEAT_TIME and then every HEARTBEAT_TIME (900,000 ms, which
                // is 15 minutes); each tick posts an empty Message that the handler turns into a
                // gamePlayExtra call.
                timer.schedule(timerTask, HEARTBEAT_TIME, HEARTBEAT_TIME);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int rtnCode = apiException.getStatusCode();
                    String result = "rtnCode=" + rtnCode;
                    Log.d(TAG, "HMSBillingManager getCurrentPlayer onFailure: " + result + ", msg=" + e.getMessage());
                    // Only this status shows the forced login dialog; any other failure just logs
                    // and leaves isLogin unchanged.
                    if (rtnCode == 7013) {// If the user is not logged in, login is required.
                        isLogin = false;
                        forceLoginDialog();
                    }
                }
            }
        });
    }

    /**
     * Reports a game-begin event under a fresh random UUID. The server's transactionId in the JSON
     * reply becomes sessionId, which gameEnd and gamePlayExtra later reuse.
     */
    public static void gameBegin() {
        Log.i(TAG, "HMSBillingManager gameBegin");
        if (TextUtils.isEmpty(playerId)) {
            Log.i(TAG, "GetCurrentPlayer first.");
        } else {
            String transactionId = UUID.randomUUID().toString();
            playersClient.submitPlayerEvent(playerId, transactionId, "GAMEBEGIN").addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    if (s == null) {
                        Log.i(TAG, "HMS_BillingManager gameBegin onSuccess jsonRequest is null");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // If the reply lacks transactionId, getString throws JSONException,
                            // sessionId keeps its old value and the trace log below is skipped by
                            // the return.
                            sessionId = jsonObject.getString("transactionId");
                            Log.i(TAG, "HMS_BillingManager gameBegin onSuccess sessionId:" + sessionId);
                        } catch (JSONException e) {
                            Log.e(TAG, "HMS_BillingManager gameBegin onSuccess error parse jsonArray meet json exception");
                            return;
                        }
                        Log.i(TAG, "submitPlayerEvent traceId: " + s);
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        int returnCode = apiException.getStatusCode();
                        String msg = "rtnCode:" + returnCode;
                        // 7022 and other failure codes differ only in the log text; sessionId is
                        // left unchanged on failure.
                        if (returnCode == 7022) {
                            Log.i(TAG, "HMS_BillingManager The player is an adult or has not been authenticated by real name");
                        } else {
                            Log.i(TAG, "HMS_BillingManager gameBegin onFailure:" + msg);
                        }
                    }
                }
            });
        }

    }

    /**
     * 游戏结束调用
     */
    private static void gameEnd() {
        // Needs both a player id and the sessionId from gameBegin. The end event reuses that
        // sessionId as its transaction id, which pairs it with the begin event.
        if (TextUtils.isEmpty(playerId)) {
            Log.i(TAG, "HMSBillingManager GameEnd GetCurrentPlayer first.");
        } else if (TextUtils.isEmpty(sessionId)) {
            Log.i(TAG, "HMSBillingManager GameEnd SessionId is empty.");
        } else {
            playersClient.submitPlayerEvent(playerId, sessionId, "GAMEEND").
                    addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String traceId) {
                            Log.i(TAG, "HMSBillingManager GameEnd submitPlayerEvent traceId: " + traceId);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                int returnCode = apiException.getStatusCode();
                                String msg = "rtnCode:" + returnCode;
                                Log.i(TAG, "HMSBillingManager " + msg);
                            }
                        }
                    });
        }

    }

    /**
     * 游戏退出
     */
    public static void onExit() {
        // Only reports the game-end event; the activity and the clients stay as they are.
        gameEnd();
    }

    /**
     * Shows the floating button each time the activity resumes. This may also run the full init
     * chain if initialization has not happened yet.
     */
    public static void onResume() {
        Log.i(TAG, "HMSBillingManager onResume showFloatWindowNewWay");
        showFloatWindowNewWay();
    }

    public static void onPause() {
        Log.i(TAG, "HMSBillingManager onPause hideFloatWindowNewWay");
        hideFloatWindowNewWay();
    }

    /**
     * 界面上显示浮标
     */
    private static void showFloatWindowNewWay() {
        // initChannel starts the update check, the anti-addiction listener and onLogin as well, so
        // a resume before initialization runs that whole chain here.
        if (!hasInit) {
            initChannel();
        }
        Log.i(TAG, "HMSBillingManager showFloatWindowNewWay");
        Games.getBuoyClient(mActivity).showFloatWindow();
    }

    /**
     * 界面上隐藏浮标
     */
    private static void hideFloatWindowNewWay() {
        // Unlike showFloatWindowNewWay, this does not check hasInit.
        Games.getBuoyClient(mActivity).hideFloatWindow();
    }


    /**
     * Tries a silent sign-in first. On success it stores the account in SignInCenter, loads the
     * player (which starts the session and heartbeat) and shows the floating button. On an
     * ApiException with status 7021 it only logs; any other ApiException opens the interactive
     * sign-in screen, and non-API exceptions are ignored.
     */
    public static void onLogin() {
        Log.d(TAG, "HMSBillingManager onLogin");
        Task<AuthHuaweiId> task = HuaweiIdAuthManager.getService(mActivity, getHuaweiIdParams()).silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                Log.d(TAG, "HMSBillingManager onLogin success display:" + authHuaweiId.getDisplayName());
                SignInCenter.get().updateAuthHuaweiId(authHuaweiId);
                getCurrentPlayer();
                showFloatWindowNewWay();
                isLogin = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    Log.d(TAG, "HMSBillingManager onLogin onFailure:" + statusCode + " message:" + e.getMessage());
                    if (statusCode == 7021) {
                        Log.e(TAG, "HMSBillingManager onLogin onFailure: No realname error");
                    } else {
                        signInNewWay();
                    }
                }
            }
        });
    }

    /**
     * 用户登录——wrap new way
     */
    public static void signInNewWay() {
        // Opens the interactive sign-in activity with the same game parameters as the silent
        // attempt; its result comes back to mActivity under SIGN_IN_INTENT.
        HuaweiIdAuthService mAuthManager = HuaweiIdAuthManager.getService(mActivity, getHuaweiIdParams());
        Intent intent = mAuthManager.getSignInIntent();
        Log.i(TAG, "HMSBillingManager signInNewWay：" + intent.getExtras());
        mActivity.startActivityForResult(intent, SIGN_IN_INTENT);
    }


    private static HuaweiIdAuthParams getHuaweiIdParams() {
        Log.i(TAG, "HMSBillingManager getHuaweiIdParams");

        // Uses the default game sign-in parameters; onLogin and signInNewWay both build their auth
        // service from this.
        return new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .createParams();
    }

    /**
     * Requests product details for one fixed product id and only logs how many products came back.
     */
    private static void getProductList() {
        Log.d(TAG, "HMSBillingManager getProductList");
        List<String> productIdList = new ArrayList<>();
        productIdList.add("bunnycoin190");
        ProductInfoReq productInfoReq = new ProductInfoReq();
        productInfoReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        productInfoReq.setProductIds(productIdList);
        Iap.getIapClient(mActivity).obtainProductInfo(productInfoReq)
                .addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        // getProductInfoList is assumed non-null; a null list would throw on
                        // size().
                        List<ProductInfo> productList = result.getProductInfoList();
                        Log.i(TAG, "HMSBillingManager getProductList onSuccess:" + productList.size());
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Log.e(TAG, "HMSBillingManager getProductList onFailure errorCode:" + returnCode);
                } else {
                    Log.e(TAG, "HMSBillingManager getProductList onFailure else:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Amount, title and description for one product id; all three stay null when parsePayInfo does
     * not know the id.
     */
    static class ProxyPayInfo {
        String payAmount;// 金额
        String payTitle;// 商品名称
        String payDesc;//商品描述
    }

    /**
     * Runs independent if checks against a fixed table, so exactly one matches for a known id. For
     * example "commodity4" gives payAmount "3800". An unknown id returns an object with null
     * fields, which payOld treats as a failed lookup. A null productId throws on equals.
     */
    private static ProxyPayInfo parsePayInfo(String productId) {
        ProxyPayInfo proxyPayInfo = new ProxyPayInfo();

        if (productId.equals("commodity30")) {
            proxyPayInfo.payAmount = "600";
            proxyPayInfo.payDesc = "少量红宝石";
            proxyPayInfo.payTitle = "少量红宝石";
        }
        if (productId.equals("commodity3")) {
            proxyPayInfo.payAmount = "1800";
            proxyPayInfo.payDesc = "一些红宝石";
            proxyPayInfo.payTitle = "一些红宝石";
        }
        if (productId.equals("commodity4")) {
            proxyPayInfo.payAmount = "3800";
            proxyPayInfo.payDesc = "许多红宝石";
            proxyPayInfo.payTitle = "许多红宝石";
        }
        if (productId.equals("commodity5")) {
            proxyPayInfo.payAmount = "6800";
            proxyPayInfo.payDesc = "很多红宝石";
            proxyPayInfo.payTitle = "很多红宝石";
        }
        if (productId.equals("commodity6")) {
            proxyPayInfo.payAmount = "12800";
            proxyPayInfo.payDesc = "非常多红宝石";
            proxyPayInfo.payTitle = "非常多红宝石";
        }
        if (productId.equals("commodity17")) {
            proxyPayInfo.payAmount = "600";
            proxyPayInfo.payDesc = "少量金币";
            proxyPayInfo.payTitle = "少量金币";
        }
        if (productId.equals("commodity16")) {
            proxyPayInfo.payAmount = "1800";
            proxyPayInfo.payDesc = "一些金币";
            proxyPayInfo.payTitle = "一些金币";
        }
        if (productId.equals("commodity15")) {
            proxyPayInfo.payAmount = "3800";
            proxyPayInfo.payDesc = "许多金币";
            proxyPayInfo.payTitle = "许多金币";
        }
        if (productId.equals("commodity14")) {
            proxyPayInfo.payAmount = "6800";
            proxyPayInfo.payDesc = "很多金币";
            proxyPayInfo.payTitle = "很多金币";
        }
        if (productId.equals("commodity12")) {
            proxyPayInfo.payAmount = "12800";
            proxyPayInfo.payDesc = "非常多金币";
            proxyPayInfo.payTitle = "非常多金币";
        }
        if (productId.equals("commodity1003")) {
            proxyPayInfo.payAmount = "1200";
            proxyPayInfo.payDesc = "双倍宝石卡";
            proxyPayInfo.payTitle = "双倍宝石卡";
        }
        if (productId.equals("commodity1002")) {
            proxyPayInfo.payAmount = "1200";
            proxyPayInfo.payDesc = "双倍金币卡";
            proxyPayInfo.payTitle = "双倍金币卡";
        }
        if (productId.equals("commodity1001")) {
            proxyPayInfo.payAmount = "1200";
            proxyPayInfo.payDesc = "双倍经验卡";
            proxyPayInfo.payTitle = "双倍经验卡";
        }
        if (productId.equals("commodity19")) {
            proxyPayInfo.payAmount = "800";
            proxyPayInfo.payDesc = "特惠礼包";
            proxyPayInfo.payTitle = "特惠礼包";
        }
        if (productId.equals("commodity20")) {
            proxyPayInfo.payAmount = "1200";
            proxyPayInfo.payDesc = "特惠礼包";
            proxyPayInfo.payTitle = "特惠礼包";
        }
        if (productId.equals("commodity21")) {
            proxyPayInfo.payAmount = "2800";
            proxyPayInfo.payDesc = "特惠礼包";
            proxyPayInfo.payTitle = "特惠礼包";
        }
        if (productId.equals("commodity22")) {
            proxyPayInfo.payAmount = "2800";
            proxyPayInfo.payDesc = "特惠礼包";
            proxyPayInfo.payTitle = "特惠礼包";
        }
        if (productId.equals("commodity23")) {
            proxyPayInfo.payAmount = "3000";
            proxyPayInfo.payDesc = "特惠礼包";
            proxyPayInfo.payTitle = "特惠礼包";
        }
        if (productId.equals("commodity20001")) {
            proxyPayInfo.payAmount = "2400";
            proxyPayInfo.payDesc = "VIP";
            proxyPayInfo.payTitle = "VIP";
        }

        return proxyPayInfo;
    }


    /**
     * Passes the product id as both arguments, so the payResult used in failure and success
     * reports is the product id itself.
     */
    public static void payNew(String productId) {
        Log.d(TAG, "HMSBillingManager -> calling payNew: isLogin=" + isLogin);
        payOld(productId, productId);
    }


    /**
     * 支付接口改造
     */
    public static void payOld(String productId, String payResult) {
        Log.d(TAG, "HMSBillingManager -> calling payOld()");

        // Only the part before the first comma is used as the product id, e.g. "commodity3,abc"
        // becomes "commodity3"; payResult keeps the full string.
        if (productId.contains(",")) {
            productId = productId.split(",")[0];
        }
        ProxyPayInfo payInfo = parsePayInfo(productId);
        String money = payInfo.payAmount;

        if (money == null) {
            Log.e(TAG, "HMSBillingManager -> error in payNew: payInfo parse fail");
            onPaySuccess(payResult);
        } else {
            // The product id goes into PurchaseHelper and payProductId before the request starts,
            // so processPayFailResult can report against it later.
            Log.d(TAG, "HMSBillingManager calling payNew, productId=" + productId);
            hasPay = false;
            PurchaseHelper.purchaseOrderId = productId;
            payProductId = productId;
            // The readiness check and the purchase request are issued back to back;
            // onStartPurchase does not wait for supportPay to be set.
            isSupportPay();
            onStartPurchase(productId, payResult);
        }
    }


    /**
     * Purchase request
     */
    private static void onStartPurchase(String productId, final String result) {
        Log.i(TAG, "HMSBillingManager onStartPurchase");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setDeveloperPayload("test");
        Task<PurchaseIntentResult> task = Iap.getIapClient(mActivity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult intentResult) {
                        Status status = intentResult == null ? null : intentResult.getStatus();
                        if (intentResult == null) {
                            Log.e(TAG, "HMSBillingManager -> result is null");
                            onPayFail(result);
                        } else if (status == null) {
                            Log.e(TAG, "HMSBillingManager -> status is null");
                            onPayFail(result);
                        } else {
                            Log.i(TAG, "HMSBillingManager startBuy onSuccess status:" + status);
                            // hasPay becomes true as soon as a status exists, before the payment
                            // screen opens or the user pays.
                            hasPay = true;
                            if (status.hasResolution()) {
                                try {
                                    Log.i(TAG, "HMSBillingManager startBuy onSuccess status:" + status.hasResolution());
                                    status.startResolutionForResult(mActivity, Constants.requestCode);
                                } catch (IntentSender.SendIntentException exp) {

                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    int returnCode = ((IapApiException) e).getStatusCode();
                    Log.i(TAG, "HMSBillingManager startBuy onFailure：" + returnCode);
                } else {
                    Log.i(TAG, "HMSBillingManager startBuy onFailure else：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 是否支持
     */
    private static void isSupportPay() {
        // Resets supportPay, then sets it to true only if isEnvReady succeeds. On failure with
        // status 60050, the status resolution is launched with the same request code as the
        // purchase screen.
        supportPay = false;
        Task<IsEnvReadyResult> task = Iap.getIapClient(mActivity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                int status = result.getReturnCode();
                Log.i(TAG, "HMSBillingManager isSupportPay onSuccess:" + status);
                supportPay = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    Log.i(TAG, "HMSBillingManager isSupportBuy fail:" + status.getStatusCode());
                    if (status.getStatusCode() == 60050) {
                        // 若有解决方案，则拉起解决页面
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(mActivity, Constants.requestCode);
                            } catch (IntentSender.SendIntentException exp) {

                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                    }
                }
            }
        });
    }


    /**
     * 支付失败，记录渠道埋点
     */
    public static void onPayFail(String productId) {
        // Passes the product id on to PurchaseHelper's failure tracking; nothing else is undone
        // here.
        Log.d(TAG, "[*] HMSBillingManager -> onPayFail");
        /**-------------------记录渠道埋点start----------------------------------------------*/
        PurchaseHelper.onPurchaseFailed(productId);
        /**-------------------记录渠道埋点end------------------------------------------------*/
    }

    /**
     * 支付成功，记录渠道埋点和充值节点
     */
    private static void onPaySuccess(String productId, String orderId, long money) {
        // Records the purchase and the charge with its order id and amount. Any exception is
        // caught and logged, so a statistics failure cannot stop deliverProduct before the
        // purchase is consumed.
        try {
            Log.d(TAG, "[*] HMSBillingManager -> onPaySuccess: productId=" + productId);
            /**-------------------记录渠道埋点start----------------------------------------------*/
            PurchaseHelper.addPurchase(productId);
            /**-------------------记录渠道埋点end------------------------------------------------*/

            StatisticsByTapdb.onCharge(orderId, productId, money);//充值节点
        } catch (Exception e) {
            Log.e(TAG, "[-] HMSBillingManager -> onPaySuccess error[" + e.toString() + "], productId=" + productId);
            e.printStackTrace();
        }
    }

    /**
     * 支付成功，只记录渠道埋点
     */
    private static void onPaySuccess(String productId) {
        // Same as the three-argument form but only records the product, with no order id or
        // amount.
        try {
            Log.d(TAG, "[*] HMSBillingManager -> onPaySuccess: productId=" + productId);

            /**-------------------记录渠道埋点start----------------------------------------------*/
            PurchaseHelper.addPurchase(productId);
            /**-------------------记录渠道埋点end------------------------------------------------*/
        } catch (Exception e) {
            Log.e(TAG, "[-] HMSBillingManager -> onPaySuccess error[" + e.toString() + "], productId=" + productId);
            e.printStackTrace();
        }
    }

    /**
     * Passive login
     */
    private static void forceLoginDialog() {
        // Builds the dialog inside runOnUiThread because the failure listener that calls it may
        // not run on the UI thread. The dialog cannot be cancelled, so the player must either
        // retry onLogin or exit through forceExit.
        Log.d(TAG, "HMSBillingManager calling forceLoginDialog");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLogin();
                    }
                });
                builder.setNegativeButton("退 出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forceExit();
                    }
                });
                builder.setCancelable(false);
                builder.setTitle("请先登陆");
                builder.setMessage("请先登陆您的华为账号");
                builder.show();
            }
        });
    }

    /**
     * forceExit after 5000 ms
     */
    private static void forceExit() {
        // With null tips no toast is shown; the delayed exit still happens.
        forceExit(null);
    }

    /**
     * forceExit after 5000 ms
     *
     * @param tips toast tips before exit
     */
    private static void forceExit(String tips) {
        // Optionally toasts the tips, then after WAIT_EXIT (5000 ms) finishes the activity and
        // ends the process. new Handler() binds to the caller's looper, so the caller must be on a
        // thread that has one, such as the dialog click handler.
        Log.d(TAG, "PlayerMainActivity -> forceExit");
        if (!IOUtils.isEmpty(tips)) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        mActivity.finish();
                        System.exit(0);
                    }
                });
            }
        }, WAIT_EXIT);
    }

    /**
     * 处理支付失败结果
     */
    public static void processPayFailResult() {
        // Reports a failure for the last product in payProductId, uploads its table price as
        // unpaid and drops it from the pending set; it relies on payOld having set payProductId.
        Log.d(TAG, "HMSBillingManager -> processPayFailResult: " + payProductId);
        onPayFail(payProductId);

        ProxyPayInfo payInfo = parsePayInfo(payProductId);
        ILBridge.dataUploadPay(payInfo.payAmount, false);

        removeCacheRequestId(payProductId, mActivity);
    }

    /**
     * The requestId is a product id, matching how callers use it. clear() wipes every key in the
     * pay_request_ids file before the set is written back, so that file holds only this one set.
     * commit() writes synchronously.
     */
    private static void removeCacheRequestId(String requestId, Context activity) {
        Log.d(TAG, "HMSBillingManager -> removeCacheRequestId: " + requestId);
        unCheckPayRequestId.remove(requestId);

        SharedPreferences preferences = activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
        preferences.edit().clear().putStringSet(UNCHECKPAYREQUESTID, unCheckPayRequestId).commit();//替换原来的set
    }

    private static void checkOnInitSuccess(String productId) {
        try {
            Log.d(TAG, "HMSBillingManager -> checkPaySuccess: recover on init, add productId=" + productId);
            // The key is the product id plus "_" and the current time in milliseconds, e.g.
            // "commodity3_<millis>", so two recoveries of the same product get different keys.
            PurchaseHelper.addRecoverIdToCache(productId + "_" + System.currentTimeMillis(), mActivity);
        } catch (Exception e) {
            Log.e(TAG, "HMSBillingManager -> checkPaySuccess error[" + e.toString() + "], productId=" + productId);
            e.printStackTrace();
        }

    }


    /**
     * Defaults checkUserCase to true; addPurchases uses this form, so replayed purchases are
     * handled as recovered orders.
     */
    public static void deliverProduct(String inAppPurchaseData, String inAppPurchaseDataSignature) {
        deliverProduct(inAppPurchaseData, inAppPurchaseDataSignature, true);
    }

    /**
     * Verifies the purchase JSON against its signature and does nothing but log if the check
     * fails. After a successful check it parses the order, clears the pending entry, tells the
     * game, records the charge, shows a toast and then asks IAP to consume the purchase.
     * Consumption is the last step, so any exception thrown earlier leaves the purchase owned and
     * unconsumed.
     */
    public static void deliverProduct(String inAppPurchaseData, String inAppPurchaseDataSignature, boolean checkUserCase) {
        Log.i(TAG, "HMSBillingManager -> deliverProduct inAppPurchaseData:" + inAppPurchaseData + "----inAppPurchaseDataSignature:" + inAppPurchaseDataSignature);
        boolean success = CipherUtil.doCheck(inAppPurchaseData, inAppPurchaseDataSignature, CipherUtil.getPublicKey());
        if (success) {
            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
            String orderId = "", purchaseToken = "", money = "";
            try {
                InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                payProductId = purchaseData.getProductId();
                orderId = purchaseData.getOrderID();
                long price = purchaseData.getPrice();
                // Integer division by 100 drops any remainder: a price of 1800 gives "18", and
                // 1850 also gives "18".
                money = String.valueOf(price / 100);
                purchaseToken = purchaseData.getPurchaseToken();
            } catch (JSONException e) {
                // On a parse failure orderId and purchaseToken stay "", payProductId keeps
                // whatever it held before, and money falls back to that product's table amount.
                Log.e(TAG, "HMSBillingManager -> deliverProduct purchase params error：" + e.getMessage());
                ProxyPayInfo payInfo = parsePayInfo(payProductId);
                money = payInfo.payAmount;
            }
            Log.d(TAG, "HMSBillingManager -> deliverProduct purchase Success productId：" + payProductId);
            removeCacheRequestId(payProductId, mActivity);
            if (checkUserCase) checkOnInitSuccess(payProductId);
            req.setPurchaseToken(purchaseToken);
            // 通知 Unity 发货
            RewardLoader.sendMessage("AndroidIap", "CallBackForIap", payProductId + "|" + orderId);
            // parseInt throws NumberFormatException if money is null or not numeric; this line
            // sits outside onPaySuccess's try block.
            onPaySuccess(payProductId, orderId, Integer.parseInt(money));//充值节点
            ILBridge.dataUploadPay(money, true);

            // The toast text shows the path: "补单成功" for a recovered order (checkUserCase true) and
            // "支付成功" for a fresh payment.
            if (checkUserCase) {
                Toast.makeText(mActivity, "补单成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
            }

            Iap.getIapClient(mActivity).consumeOwnedPurchase(req)
                    .addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                        @Override
                        public void onSuccess(ConsumeOwnedPurchaseResult rsp) {
                            Log.i(TAG, "HMSBillingManager -> deliverProduct onSuccess");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e instanceof IapApiException) {
                                int returnCode = ((IapApiException) e).getStatusCode();
                                Log.e(TAG, "HMSBillingManager -> deliverProduct onFailure:" + returnCode);
                            } else {
                                // 其他外部错误
                                Log.e(TAG, "HMSBillingManager -> deliverProduct else onFailure:" + e.getMessage());
                            }
                        }
                    });
        } else {
            Log.e(TAG, "HMSBillingManager -> delivery sing");
        }
    }


    /**
     * Lets outside code override isLogin; it does not touch the login state saved by
     * setLoginState.
     */
    public static void setLoginStatus(boolean isLogin) {
        HMSBillingManager.isLogin = isLogin;
    }


    /**
     * Does nothing until onGameActivityCreate has stored an activity.
     */
    public static void toastMsg(String msg) {
        if (mActivity != null) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * ---------------------login state--------------------
     */
    private static final String LOGIN_SHARED_NAME = "ZCS_LOGIN";
    /**
     * Keys in the ZCS_LOGIN preferences file; setLoginState writes both keys together.
     */
    private static final String LOGIN_STATE_KEY = "LOGIN_STATE";
    private static final String UNIQUE_ID_KEY = "UNIQUE_ID";

    /**
     * use this function to save login state
     */
    public static void setLoginState(boolean loginState, String uniqueId) {
        // getCurrentPlayer calls this with true and the player id. If initContext has not run,
        // nothing is saved and only an error is logged; commit() writes synchronously.
        if (appContext == null) {
            Log.e(TAG, "HMSBillingManager -> login->setLoginState failed: should invoke init first");
            return;
        }
        SharedPreferences preferences = appContext.getSharedPreferences(LOGIN_SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LOGIN_STATE_KEY, loginState);
        editor.putString(UNIQUE_ID_KEY, uniqueId);
        editor.commit();
    }

    /**
     * Replaced on each successful getCurrentPlayer; the heartbeat TimerTask sends its messages
     * through whatever handler is current.
     */
    private static Handler handler;

    /**
     * Used only by onMarketInstallInfo's warning.
     */
    private static final String LOG_TAG = "AppUpdateManager";
    /**
     * Only onUpdateInfo with an ApkUpgradeInfo extra leads to an update dialog; every other
     * callback just logs a failed check.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private Activity apiActivity;

        private UpdateCallBack(Activity apiActivity) {
            this.apiActivity = apiActivity;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // The update result arrives as a Serializable extra under this key; anything that
                // is not ApkUpgradeInfo counts as a failed check.
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    Log.i(TAG, "check update success");
                    // The client is built from apiActivity while the dialog is shown over
                    // mActivity; checkUpdate passes mActivity as apiActivity, so both refer to the
                    // same activity.
                    JosApps.getAppUpdateClient(apiActivity).showUpdateDialog(mActivity, (ApkUpgradeInfo) info, false);
                } else {
                    Log.i(TAG, "check update failed");
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            Log.w(LOG_TAG, "info not instanceof ApkUpgradeInfo");
            Log.i(TAG, "check update failed");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            Log.i(TAG, "check update failed");
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            Log.i(TAG, "check update failed");
        }
    }

    // 隐式检测更新
    private static void checkUpdate() {
        // Runs from initChannel; the result only arrives later through UpdateCallBack.
        Log.i(TAG, "HMSBillingManager checkUpdate");
        AppUpdateClient appsClient = JosApps.getAppUpdateClient(mActivity);
        CheckUpdateCallBack callBack = new UpdateCallBack(mActivity);
        appsClient.checkAppUpdate(mActivity, callBack);
    }


    /**
     * 1000 × 60 × 15 = 900,000 ms, which is the 15-minute period of the anti-addiction heartbeat.
     */
    static private final int HEARTBEAT_TIME = 1000 * 60 * 15; // ms
    /**
     * Delay in milliseconds between forceExit being called and the activity finishing and the
     * process ending.
     */
    static private final int WAIT_EXIT = 5000;

}
