package com.game.sdk.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** Asks to confirm a payment; confirming calls the listener, cancelling only closes. */
public class ChargeConfirmDialog extends AlertDialog {

    public ChargeConfirmDialog(Context context, View.OnClickListener listener) {
        super(context);
        setMessage("确认支付该订单吗？");
        // The listener receives the positive button as its view. AlertDialog buttons dismiss the
        // dialog on their own as well.
        setButton(BUTTON_POSITIVE, "确认支付", (dialog, which) -> listener.onClick(getButton(which)));
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dismiss());
    }
}
