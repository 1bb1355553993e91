package com.game.sdk.pay;

import android.content.Context;
import android.os.Bundle;

/** WeChat's H5 payment: the order's WeChat pay page in the SDK's web screen. */
public class H5PayWeixin extends H5Pay {

    public H5PayWeixin(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    protected String title() {
        // Only the title differs. The page and the result handling are H5Pay's.
        return "微信支付";
    }
}
