/*
 * What an unfinished payment tells the game; ChannelPay.payResult sets code 1.
 */
package com.game.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public String money;
}
