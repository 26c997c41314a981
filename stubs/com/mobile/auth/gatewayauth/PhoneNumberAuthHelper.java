/*
 * Stand-in for the carrier one-key login SDK's helper (com.mobile.auth.gatewayauth), which no
 * registry here serves. A sign-in service is not rebuilt: there is no carrier to ask, so the helper
 * has no login page to show or quit, and it keeps only the listener that the app hands it.
 */
package com.mobile.auth.gatewayauth;

public class PhoneNumberAuthHelper {

    private TokenResultListener listener;

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
