/*
 * Stand-in for the maker's Huawei IAP plugin (not in this code): the answer of an IAP call.
 */
package com.welderex.plugin.zhy.huaweiapi

interface IapApiCallback<T> {
    fun onSuccess(result: T?)

    fun onFail(e: Exception?)
}
