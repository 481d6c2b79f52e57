/*
 * Stand-in for the HealthPay payment SDK's factory (see HPayApi's stand-in for what the stand-in does).
 */
package com.healthpay.payment.hpaysdk;

public class HPayAPIFactory {

    /** A client for the payment platform at appPayUrl, as the merchant developerId. */
    public static HPayApi createHPayApi(String developerId, String appPayUrl) {
        return new HPayApi(developerId, appPayUrl);
    }
}
