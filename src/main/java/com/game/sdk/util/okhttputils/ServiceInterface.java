/*
 * Relative paths on the SDK's server; OkhttpRequestUtil.url appends each one to the sdk_server_url
 * resource.
 */
package com.game.sdk.util.okhttputils;

/** Paths on the SDK's server, whose address is the string resource sdk_server_url. */
public class ServiceInterface {
    public static final String getPayChannel = "pay/channel";
    /**
     * PaySheetLauncher.open waits for pay/gd, voucher/rv and pay/ttb by these exact strings.
     */
    public static final String getPayGd = "pay/gd";
    public static final String voucher_rv = "voucher/rv";
    public static final String pay_ttb = "pay/ttb";
    public static final String postQibiPsd = "user/haspsd";
    public static final String isGameRealName = "user/realname";
    public static final String getGamePayOrder = "pay/order";
    public static final String pay_qcpl = "pay/qcpl";
    public static final String getVoucherList = "voucher/list";
    public static final String getVoucher = "voucher/get";
}
