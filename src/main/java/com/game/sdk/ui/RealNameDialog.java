package com.game.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.game.sdk.util.Util;

/**
 * Asks the user to pass real-name checking on the page web; skipping is offered only when is_skip
 * is "1". flag tells the page where it was asked ("2": before a payment).
 */
public class RealNameDialog extends AlertDialog {

    public RealNameDialog(Context context, String flag, String is_skip, String web, String auth_text, String token, int styleId) {
        super(context, styleId);
        setTitle("实名认证");
        setMessage(auth_text);
        boolean canSkip = "1".equals(is_skip);
        // Without skip, neither back nor a touch outside the dialog closes it.
        setCancelable(canSkip);
        // The page gets token and flag appended after "?" without encoding, for example
        // web?token=abc&flag=2.
        setButton(BUTTON_POSITIVE, "去认证", (dialog, which) ->
                Util.toGameCoinChargeActivity(context, "实名认证", web + "?token=" + token + "&flag=" + flag));
        if (canSkip) {
            setButton(BUTTON_NEGATIVE, "跳过", (dialog, which) -> dismiss());
        }
    }
}
