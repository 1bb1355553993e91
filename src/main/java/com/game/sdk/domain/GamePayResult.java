/*
 * Data read from the server's answers through getters only; nothing here sets a field, so values
 * come from whatever builds the object from a response. ChargeActivity keeps pay_config in
 * TTWAppService.payChannelConfig, and PayAdapter lists one row per PayConfig.
 */
package com.game.sdk.domain;

import java.util.List;

/** The server's answer to the pay channel list, discount, coin and password requests. */
public class GamePayResult {
    /**
     * Null or empty leaves ChargeActivity asking the server again the next time it opens, and
     * PayAdapter shows no rows for null.
     */
    private List<PayConfig> pay_config;
    private int discount_id;
    private int is_voucher;
    private float radio;
    private float amount;
    private String amount_fen;
    private String discount_amount;
    private String discount_tips;
    private int is_ttb;
    private int ttb;
    private String isset;

    public List<PayConfig> getPay_config() { return pay_config; }
    public int getDiscount_id() { return discount_id; }
    public int getIs_voucher() { return is_voucher; }
    public float getRadio() { return radio; }
    public float getAmount() { return amount; }
    public String getAmount_fen() { return amount_fen; }
    public String getDiscount_amount() { return discount_amount; }
    public String getDiscount_tips() { return discount_tips; }
    public int getIs_ttb() { return is_ttb; }
    public int getTtb() { return ttb; }
    public String getIsset() { return isset; }

    /** One pay channel: its shown name, its key, its family (parent_key) and how it pays. */
    public static class PayConfig {
        /**
         * PayAdapter compares this with the pay mode remembered under Constants.PAY_MODEL, so a
         * renamed channel loses that remembered selection.
         */
        private String name;
        private String key;
        /**
         * PayAdapter sets this as each row's view tag and copies it, with key, clent_flag and
         * callbackurl, onto the row's holder.
         */
        private String parent_key;
        private String clent_flag;
        private String callbackurl;

        public String getName() { return name; }
        public String getKey() { return key; }
        public String getParent_key() { return parent_key; }
        public String getClent_flag() { return clent_flag; }
        public String getCallbackurl() { return callbackurl; }
    }
}
