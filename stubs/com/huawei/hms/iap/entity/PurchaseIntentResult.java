/*
 * Stand-in for Huawei HMS IAP (not served here): the result of creating a purchase page.
 */
package com.huawei.hms.iap.entity;

public class PurchaseIntentResult {
}
