/*
 * Stand-in for Huawei HMS IAP (not served here): one page of owned purchases. Made empty, it owns
 * nothing.
 */
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    private List<String> inAppPurchaseDataList = new ArrayList<>();
    private String continuationToken;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public void setInAppPurchaseDataList(List<String> list) {
        inAppPurchaseDataList = list;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String token) {
        continuationToken = token;
    }
}
