/*
 * Stand-in for the carrier one-key login SDK's helper (com.mobile.auth.gatewayauth), which no
 * registry here serves. A sign-in service is not rebuilt: there is no carrier to ask, so the helper
 * has no login page to show or quit and no token to hand a listener.
 */
package com.mobile.auth.gatewayauth;

public class PhoneNumberAuthHelper {

    public void setAuthListener(TokenResultListener listener) {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
