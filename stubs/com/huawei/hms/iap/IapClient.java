/*
 * Stand-in for Huawei HMS IAP (not served here): the IAP client, an opaque handle the app passes on.
 */
package com.huawei.hms.iap;

public interface IapClient {
}
