package com.alipay;

import android.app.Activity;

/**
 * Stand-in for the Alipay app SDK, a billing service that is not rebuilt here: every payment
 * answers unpaid, unless a test's own call to setPaid says otherwise.
 */
public class AlipayClient {
    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Pays the order in the Alipay app; true when it was paid. */
    public static boolean pay(Activity activity, String orderInfo) {
        return paid;
    }
}
