package com.game.sdk.domain;

/** The game's listener for the outcome of a payment. */
public interface OnPaymentListener {
    /**
     * This is called before the pay screen finishes. money is "0" when a voucher or coins covered
     * the order.
     */
    void paymentSuccess(PaymentCallbackInfo info);

    void paymentError(PaymentErrorMsg msg);
}
