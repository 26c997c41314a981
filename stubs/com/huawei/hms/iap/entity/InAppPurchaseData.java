/*
 * Stand-in for Huawei HMS IAP (not served here): a purchase record read from its JSON text.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    public static final class PurchaseState {
        public static final int PURCHASED = 0;
    }

    private final JSONObject json;

    public InAppPurchaseData(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", Integer.MIN_VALUE);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }
}
