package com.game.sdk;

import com.game.sdk.domain.GamePayResult;

import java.util.List;

/**
 * The SDK's shared static state: the game's ids set at start, and what the pay screens read and
 * write between them.
 */
public class TTWAppService {
    public static String gameid;
    public static String appid;
    public static String agentid;
    public static DeviceMsg dm = new DeviceMsg();
    /** The user's game coins. */
    public static int ttb;
    public static float voucherMoney;
    /**
     * Empty means no voucher is chosen. ChannelPay sends it as "code" only when it is non-empty.
     */
    public static String voucherCode = "";
    /**
     * The cached channel list. ChargeActivity requests it only while this is null or empty, so one
     * good answer lasts for the process.
     */
    public static List<GamePayResult.PayConfig> payChannelConfig;
    public static boolean isClientPay;
    public static String callbackUrl;
    public static String isHasPsd;

    public static class DeviceMsg {
        public String imeil;
    }
}
