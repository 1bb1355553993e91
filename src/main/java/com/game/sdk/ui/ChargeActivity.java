package com.game.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.pay.ChannelPay;
import com.game.sdk.pay.PayDialogView;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's pay screen. A game sets paymentListener and starts it with the pay bundle as extras
 * (money, productname, productdesc, roleid, roleName, serverid, serverName, attach, gameId,
 * usable_num ...).
 */
public class ChargeActivity extends Activity {
    /** The user's usable vouchers, once the voucher list has counted them. */
    public static int usable_num;
    /**
     * This is static, and the game sets it before starting the screen. It is copied to
     * PayDialogView each time the view is shown.
     */
    public static OnPaymentListener paymentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cached, non-empty channel list skips the request. An empty list is fetched again.
        if (TTWAppService.payChannelConfig != null && !TTWAppService.payChannelConfig.isEmpty()) {
            showPayView();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("gameid", TTWAppService.gameid);
        OkhttpRequestUtil.get(this, ServiceInterface.getPayChannel, params, new TCallback<GamePayResult>(this, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                TTWAppService.payChannelConfig = response.getPay_config();
                showPayView();
            }

            @Override
            public void onFaild(int code, String msg) {
                Util.toastText(ChargeActivity.this, msg);
                // The view is shown even after a failure, with whatever list is cached, possibly
                // none.
                showPayView();
            }
        });
    }

    private void showPayView() {
        PayDialogView payView = new PayDialogView(this);
        // A listener set after this point is not seen by the view until it is shown again.
        PayDialogView.paymentListener = paymentListener;
        setContentView(payView);
        // The intent's extras become the view's pay bundle.
        payView.setBundle(getIntent().getExtras());
        payView.setVisibility(View.VISIBLE);
    }

    /** The web screen of an H5 payment answers RESULT_OK once its page reached the callback url. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code and any result other than OK, including back, reports the payment
        // unfinished. The money comes from the intent's extras.
        ChannelPay.payResult(this, resultCode == RESULT_OK, getIntent().getStringExtra("money"));
    }
}
