/*
 * Alipay channel: once ChannelPay has created the order, its pay_info goes to AlipayClient.pay,
 * and the returned boolean is reported through payResult.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alipay.AlipayClient;
import com.game.sdk.domain.QRCodeData;

/** Pays the order in the Alipay app. */
public class AliPay extends ChannelPay {

    public AliPay(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    protected void pay(QRCodeData order) {
        // mContext is cast to Activity, so this channel must be built with an Activity context.
        boolean paid = AlipayClient.pay((Activity) mContext, order.getPay_info());
        payResult((Activity) mContext, paid, bundle.getString("money"));
    }
}
