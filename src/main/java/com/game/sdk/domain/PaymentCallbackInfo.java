/*
 * What a paid payment tells the game; ChannelPay.payResult fills both fields.
 */
package com.game.sdk.domain;

public class PaymentCallbackInfo {
    public String money;
    public String msg;
}
