/*
 * Stand-in for Huawei HMS JOS app update (not served here): shows the store's update dialog.
 */
package com.huawei.hms.jos;

import android.content.Context;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

public interface AppUpdateClient {
    void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate);
}
