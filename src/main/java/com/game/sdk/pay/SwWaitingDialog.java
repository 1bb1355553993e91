package com.game.sdk.pay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The dialog shown while an order is being created. */
public class SwWaitingDialog {
    /**
     * The dialog is returned so the caller can dismiss it when the order answers.
     */
    public static Dialog show(Context context) {
        return ProgressDialog.show(context, null, "正在创建订单，请稍候...");
    }
}
