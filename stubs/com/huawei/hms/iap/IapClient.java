// Stand-in for HMS Core (stubs/, not the SDK). Payment answers unpaid: the payment screen it opens is
// answered by its host, and only an intent that a test builds can carry a paid result; owned
// purchases are only those a test adds.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    /** The action of the payment screen that createPurchaseIntent's status resolves to. */
    public static final String PAY_ACTION = "com.huawei.hms.iap.PAY";
    public static final int ENV_NOT_LOGGED_IN = 60050;
    public static final int NOT_OWNED = 60051;

    /** Owned, unconsumed purchases: their data (JSON) and signatures, as a test gives them. */
    public static final List<String> OWNED_DATA = new ArrayList<>();
    public static final List<String> OWNED_SIGNATURES = new ArrayList<>();

    public static class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
    }

    /** Ready when an account is signed in. */
    public Task<IsEnvReadyResult> isEnvReady() {
        if (HuaweiIdAuthManager.signedIn == null) {
            return Task.forException(new IapApiException(new Status(ENV_NOT_LOGGED_IN)));
        }
        return Task.forResult(new IsEnvReadyResult(0));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent payScreen = new Intent(PAY_ACTION).putExtra("productId", req.getProductId());
        return Task.forResult(new PurchaseIntentResult(new Status(0, payScreen)));
    }

    /** Reads the payment screen's result; no result is a failed payment. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, null, null);
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(new OwnedPurchasesResult(new ArrayList<>(OWNED_DATA), new ArrayList<>(OWNED_SIGNATURES)));
    }

    /** Removes the owned purchase whose token the request names. */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (int i = 0; i < OWNED_DATA.size(); i++) {
            try {
                if (new InAppPurchaseData(OWNED_DATA.get(i)).getPurchaseToken().equals(req.getPurchaseToken())) {
                    OWNED_DATA.remove(i);
                    OWNED_SIGNATURES.remove(i);
                    return Task.forResult(new ConsumeOwnedPurchaseResult());
                }
            } catch (Exception e) {
                return Task.forException(e);
            }
        }
        return Task.forException(new IapApiException(new Status(NOT_OWNED)));
    }

    /** No product details are kept here: the list is empty. */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Task.forResult(new ProductInfoResult(new ArrayList<ProductInfo>()));
    }
}
