package com.welderex.pay.api

/**
 * The framework's payment facade; the code names it only for its class name.
 */
class WelderexAppPayApi
