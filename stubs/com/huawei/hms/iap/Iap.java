/*
 * Stand-in for Huawei HMS IAP (not served here): hands out a client that is not connected to any
 * store, so nothing is ever bought through it.
 */
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient() {
        };
    }
}
