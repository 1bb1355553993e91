package com.game.sdk.pay;

import android.app.AlertDialog;
import android.content.Context;

/** Introduces the save-money card, whose vouchers (type 10) count once the card is opened. */
public class SaveMoneyUseIntrodDialog extends AlertDialog {

    public SaveMoneyUseIntrodDialog(Context context) {
        super(context);
        setTitle("省钱卡");
        setMessage("开通省钱卡后，卡内代金券即可使用：无门槛，每次支付可抵扣一张。");
        // This has only an acknowledge button. Back still cancels it, as an AlertDialog does by
        // default.
        setButton(BUTTON_POSITIVE, "知道了", (dialog, which) -> dismiss());
    }
}
