package com.game.sdk.util;

public class Constants {
    /** The SDK's SharedPreferences file. */
    public static final String CONFIG = "ttw_sdk_config";
    /** The logged-in user there, as JSON; the SDK's login writes it. */
    public static final String USER_INFO = "user_info";
    /**
     * Holds the name, not the key, of the remembered pay channel. PayAdapter preselects by it.
     */
    public static final String PAY_MODEL = "pay_model";
    public static final String PAY_POSITION = "pay_position";
    /** The coin recharge page, on the SDK's server. */
    public static final String URL_Chong_Zhi = "page/recharge";
    /**
     * ChannelPay reads the discount keys below only when this is true in the bundle.
     */
    public static final String IS_OPEN_DISCOUNT = "is_open_discount";
    public static final String DISCOUNT_ID = "discount_id";
    public static final String DISCOUNT_AMOUT = "discount_amout";
    public static final String DISCOUNT_AMOUT_FEN = "discount_amout_fen";
}
