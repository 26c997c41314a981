/*
 * Stand-in for the maker's Honor IAP plugin (not in this code): a product of the Honor store.
 */
package com.welderex.plugin.honor.honorapi

class HonorPurchaseProductInfo(val productId: String)
