/*
 * Stand-in for Huawei's update SDK (not served here): the upgrade found by an update check.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
