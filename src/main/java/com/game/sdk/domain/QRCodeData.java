package com.game.sdk.domain;

/**
 * A created order: data is "voucherpay" or "ttbpay" when a voucher or the coins paid it all;
 * otherwise code_data holds the texts of its WeChat and Alipay QR codes, or pay_info what its
 * channel pays with (a page address, or the order for a billing app).
 */
public class QRCodeData {
    /**
     * ChannelPay checks this first. "voucherpay" or "ttbpay" reports paid with money "0" and never
     * reaches the channel's pay().
     */
    private String data;
    private CodeData code_data;
    private String pay_info;
    private String orderId;

    public String getData() { return data; }
    public CodeData getCode_data() { return code_data; }
    public String getPay_info() { return pay_info; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public static class CodeData {
        private String wxpay;
        private String alipay;

        public String getWxpay() { return wxpay; }
        public String getAlipay() { return alipay; }
    }
}
