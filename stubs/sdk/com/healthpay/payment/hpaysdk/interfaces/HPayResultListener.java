/*
 * Stand-in for the HealthPay payment SDK's result callback (see HPayApi's stand-in for what the stand-in does).
 */
package com.healthpay.payment.hpaysdk.interfaces;

public interface HPayResultListener {
    /** code "1001": paid; any other code: not paid, msg says why. */
    void result(String code, String msg);
}
