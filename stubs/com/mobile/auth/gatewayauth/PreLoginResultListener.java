/*
 * Stand-in for the carrier one-key login SDK's pre-login listener (com.mobile.auth.gatewayauth).
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String result);
}
