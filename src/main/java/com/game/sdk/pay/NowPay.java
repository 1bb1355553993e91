package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.game.sdk.domain.QRCodeData;
import com.nowpay.NowPayClient;

/** Pays the order through the NowPay app SDK, with the way (WeChat, Alipay ...) its key names. */
public class NowPay extends ChannelPay {

    public NowPay(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    protected void pay(QRCodeData order) {
        String result = NowPayClient.getInstance().pay((Activity) mContext, order.getPay_info());
        // Only a result equal to NowPayClient.PAID counts as paid. Anything else, null included,
        // reports the payment unfinished.
        payResult((Activity) mContext, NowPayClient.PAID.equals(result), bundle.getString("money"));
    }
}
