/*
 * Data with getters only: the offer's text, and the recommended voucher's money and code, all kept
 * as strings.
 */
package com.game.sdk.domain;

/** The recommended voucher for a payment. */
public class VoucherCaseBean {
    private String text;
    private String voucher_money;
    private String voucher_code;

    public String getText() { return text; }
    public String getVoucher_money() { return voucher_money; }
    public String getVoucher_code() { return voucher_code; }
}
