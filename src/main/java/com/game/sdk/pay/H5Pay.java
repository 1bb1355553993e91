package com.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.sdk.domain.QRCodeData;
import com.game.sdk.ui.WebViewActivity;

/** Pays the order on its pay page in the SDK's web screen; the pay screen hears how it ended. */
public class H5Pay extends ChannelPay {

    public H5Pay(Context context, Bundle bundle) {
        super(context, bundle);
    }

    /**
     * Subclasses override only this to change the web screen's title.
     */
    protected String title() {
        return "支付";
    }

    @Override
    protected void pay(QRCodeData order) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("title", title());
        // ChargeActivity.onActivityResult ignores the request code and reports by resultCode
        // alone. The result reaches the listener only when mContext is that activity.
        intent.putExtra("url", order.getPay_info());
        ((Activity) mContext).startActivityForResult(intent, 1);
    }
}
