package com.nowpay;

import android.app.Activity;

/**
 * Stand-in for the NowPay app SDK, a billing service that is not rebuilt here: every payment
 * answers UNPAID, unless a test's own call to setResult says otherwise.
 */
public class NowPayClient {
    public static final String PAID = "00";
    public static final String UNPAID = "02";
    private static final NowPayClient instance = new NowPayClient();
    private String result = UNPAID;

    public static NowPayClient getInstance() {
        return instance;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** Pays the order; answers its result code. */
    public String pay(Activity activity, String payData) {
        return result;
    }
}
