/*
 * Subclasses only supply pay(); building one starts the order request at once, from fields of the
 * pay bundle, the stored user and TTWAppService. The server's answer either ends the payment here,
 * or goes to the subclass's pay(). payResult is the shared end point: channels call it directly,
 * and ChargeActivity calls it for H5 payments. It reads the game's listener from
 * ChargeActivity.paymentListener.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.QRCodeData;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A payment through one pay channel: creates its order on the server from the pay bundle, then
 * hands the order to the channel. An order that a voucher or the coins paid in full ends at once.
 */
public abstract class ChannelPay {
    protected final Context mContext;
    protected final Bundle bundle;

    /**
     * The order request is sent from this constructor, so every new instance creates a new order.
     * pay() runs from the request's callback, not from here.
     */
    protected ChannelPay(Context context, Bundle bundle) {
        mContext = context;
        this.bundle = bundle;
        // Needs a stored user: getUserInfo returns null when none is stored, and the user fields
        // read below need one.
        UserInfo user = UserManager.getInstance(context).getUserInfo();
        Map<String, Object> params = new HashMap<>();
        // The discount fields are sent only while the bundle's discount flag is set; otherwise the
        // server receives none of them.
        if (bundle.getBoolean(Constants.IS_OPEN_DISCOUNT)) {
            params.put("discount_id", bundle.getInt(Constants.DISCOUNT_ID));
            params.put("discount_amount", bundle.getFloat(Constants.DISCOUNT_AMOUT));
            params.put("discount_amount_fen", bundle.getString(Constants.DISCOUNT_AMOUT_FEN));
        }
        params.put("order_type", "1");
        params.put("pay_type", bundle.getString("key"));
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        // nextInt(9000) gives 0 to 8999, so the suffix is always four digits, 1000 to 9999. A draw
        // of 42 appends "1042" to the millisecond time.
        params.put("orderid", System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000));
        params.put("amount", bundle.getString("money"));
        params.put("productname", bundle.getString("productname"));
        params.put("product_desc", bundle.getString("productdesc"));
        params.put("roleid", bundle.getString("roleid"));
        params.put("serverid", bundle.getString("serverid"));
        params.put("attach", bundle.getString("attach"));
        params.put("rolename", bundle.getString("roleName"));
        params.put("servername", bundle.getString("serverName"));
        params.put("imeil", TTWAppService.dm.imeil);
        params.put("agent", TTWAppService.agentid);
        params.put("username", user.username);
        params.put("gid", user.gid);
        params.put("sdk_uid", user.appuid);
        params.put("token", user.loginToken);
        params.put("nickname", user.nickname);
        // TTWAppService.voucherCode starts empty, and the code is sent only when a voucher has
        // been chosen.
        if (!TextUtils.isEmpty(TTWAppService.voucherCode)) {
            params.put("code", TTWAppService.voucherCode);
        }
        // Bundle.getInt gives 0 when the bundle has no "isttb".
        params.put("isttb", bundle.getInt("isttb"));
        OkhttpRequestUtil.post(context, ServiceInterface.getGamePayOrder, params, new TCallback<QRCodeData>(context, QRCodeData.class) {
            @Override
            public void onSuccess(QRCodeData response, int id) {
                // An order that a voucher or the coins paid in full reports success with money "0"
                // and never reaches the channel.
                if ("voucherpay".equals(response.getData()) || "ttbpay".equals(response.getData())) {
                    payResult((Activity) mContext, true, "0");
                } else {
                    pay(response);
                }
            }

            @Override
            public void onFaild(int code, String msg) {
                // On failure only the message is shown; the game's listener hears nothing, and the
                // pay screen stays open.
                Util.toastText(mContext, msg);
            }
        });
    }

    /** Hands the created order to the channel. */
    protected abstract void pay(QRCodeData order);

    /** Tells the game's listener how the payment ended; a paid one closes the pay screen. */
    public static void payResult(Activity activity, boolean paid, String money) {
        // The listener is read when the payment ends, so a listener set after the payment started
        // is still the one told.
        OnPaymentListener listener = ChargeActivity.paymentListener;
        if (paid) {
            PaymentCallbackInfo info = new PaymentCallbackInfo();
            info.money = money;
            info.msg = "支付成功";
            if (listener != null) listener.paymentSuccess(info);
            // Only success finishes the activity; an unfinished payment leaves the pay screen open
            // for another try.
            activity.finish();
        } else {
            PaymentErrorMsg msg = new PaymentErrorMsg();
            // Every unfinished payment gets code 1, whatever the channel's reason.
            msg.code = 1;
            msg.msg = "支付未完成";
            msg.money = money;
            if (listener != null) listener.paymentError(msg);
        }
    }
}
