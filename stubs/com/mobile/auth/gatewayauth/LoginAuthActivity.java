/*
 * Stand-in for the carrier one-key login SDK's login page (com.mobile.auth.gatewayauth).
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
