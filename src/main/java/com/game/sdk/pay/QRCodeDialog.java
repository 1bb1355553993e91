/*
 * Shows a payment QR code in a dialog and watches the order until the server reports it paid. The
 * user can switch between a WeChat code and an Alipay code, both drawn from the current
 * QRCodeData, or ask the listener for a refresh. Fresh data comes back through update, which
 * redraws the code for the chosen pay type. A 3-second polling loop posts the order id to the
 * server. It shares the stop flag with the reply callback, the back button, dismiss and update,
 * which restarts the loop when it has ended.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.game.sdk.domain.PayStatus;
import com.game.sdk.domain.QRCodeData;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

public class QRCodeDialog extends Dialog implements View.OnClickListener {

    private ImageView imgBack;
    private View llAlipayQrCodePay, llWxQrCodePay;
    private View llRefresh;
    private ImageView ivRefresh;

    private Context mContext;
    private QRCodeData mData;
    private ImageView imgQRCode;
    private final QRCodeRefreshListener mListener;

    /**
     * update reads this to pick which code to redraw. It starts at 1 to match the WeChat tab that
     * init selects and draws.
     */
    private int mCurrentPayType = 1;    //1 表示微信支付 2表示支付宝支付
    /**
     * Set by dismiss, the back button and a paid result; checked by the polling loop before each
     * query, so once true the loop ends at its next tick, and by each reply, so later replies
     * report nothing.
     */
    private boolean stop = false;

    public QRCodeDialog(Context context, QRCodeData data, QRCodeRefreshListener listener) {
        // The theme is looked up by name at runtime; getIdentifier returns 0 when no style of that
        // name exists in the app package.
        super(context, context.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", context.getPackageName()));
        mContext = context;
        mData = data;
        mListener = listener;
        init(context);
    }

    private void init(Context context) {
        // Both layouts must define every view id looked up below, because the found views are used
        // without null checks.
        int layout_id = Util.isScreenPORTRAIT(mContext) ? getResourceId("dialog_qrcode_pay_layout", "layout") : getResourceId("dialog_qrcode_pay_landscape_layout", "layout");
        setContentView(layout_id);
        setCanceledOnTouchOutside(true);
        imgBack = findViewById(getResourceId("iv_back", "id"));
        llAlipayQrCodePay = findViewById(getResourceId("alipay_qrcode_ly", "id"));
        llWxQrCodePay = findViewById(getResourceId("wx_qrcode_ly", "id"));
        llRefresh = findViewById(getResourceId("ll_qrcode_refresh", "id"));
        ivRefresh = findViewById(getResourceId("iv_refresh", "id"));
        imgQRCode = findViewById(getResourceId("iv_qrcode", "id"));

        imgBack.setOnClickListener(this);
        llAlipayQrCodePay.setOnClickListener(this);
        llWxQrCodePay.setOnClickListener(this);
        llRefresh.setOnClickListener(this);

        // The initial selection, the WeChat code drawn just below and mCurrentPayType 1 must
        // agree, or the highlighted tab and the shown code would differ.
        llWxQrCodePay.setSelected(true);

        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), getResourceId("wx_logo", "drawable"));
        Bitmap bitmap = QRCodeUtils.createQRCodeWithLogo(mData.getCode_data().getWxpay(), logo, 400, 400);
        imgQRCode.setImageBitmap(bitmap);

        // Any dismissal, including a touch outside (enabled above), sets stop so the polling loop
        // ends at its next tick.
        setOnDismissListener(dialog -> stop = true);
        // Polling starts at construction, not when the dialog is shown; the first query runs 3000
        // ms later.
        startPayStateCheck();

        // Portrait keeps the layout's own size; only landscape resizes the window.
        if (Util.isScreenPORTRAIT(mContext)) {
            return;
        }
        //横屏设置宽度
        int height = DensityUtil.getAppScreenHeight(context);
        int width = DensityUtil.getAppScreenWidth(context);
        int minEdge = Math.min(height, width);
        // The height leaves 40dp of the shorter screen edge free. For example, a 1080 by 2340 px
        // screen at density 3 gives 1080 - 120 = 960 px, while the width is fixed at 306dp.
        int canUseHeight = minEdge - DensityUtil.dip2px(context, 40);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DensityUtil.dip2px(context, 306);
        params.height = canUseHeight;
        getWindow().setAttributes(params);
    }

    /**
     * Posts a runnable on imgBack's handler that re-posts itself every 3000 ms. Each tick runs one
     * status query, so one call keeps one chain alive until stop is seen.
     */
    private void startPayStateCheck() {
        imgBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check comes before the query, so a dismissal between ticks ends the chain
                // without sending one more request.
                if (stop) return;
                queryPayStatus();
                if (imgBack != null)
                    imgBack.postDelayed(this, 3000);
            }
        }, 3000);
    }

    /**
     * Resolves a resource of this app package by name and type, yielding 0 when none exists.
     */
    private int getResourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == imgBack.getId()) {
            stop = true;
            dismiss();
        } else if (v.getId() == llAlipayQrCodePay.getId()) {
            // Switching tabs only redraws from the current mData; no request is made.
            mCurrentPayType = 2;
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), getResourceId("alipay_logo", "drawable"));
            Bitmap bitmap = QRCodeUtils.createQRCodeWithLogo(mData.getCode_data().getAlipay(), logo, 400, 400);
            imgQRCode.setImageBitmap(bitmap);

            llWxQrCodePay.setSelected(false);
            llAlipayQrCodePay.setSelected(true);
        } else if (v.getId() == llWxQrCodePay.getId()) {
            mCurrentPayType = 1;
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), getResourceId("wx_logo", "drawable"));
            Bitmap bitmap = QRCodeUtils.createQRCodeWithLogo(mData.getCode_data().getWxpay(), logo, 400, 400);
            imgQRCode.setImageBitmap(bitmap);

            llWxQrCodePay.setSelected(true);
            llAlipayQrCodePay.setSelected(false);

        } else if (v.getId() == llRefresh.getId()) {
            // The listener only asks for new data. The new code and the end of the spin both
            // arrive through update.
            if (mListener != null) {
                mListener.toQRCodeRefresh();
            }
            //执行刷新动画
            RotateAnimation ra = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setInterpolator(new LinearInterpolator());
            ra.setDuration(500);
            // The spin repeats until update() clears it.
            ra.setRepeatCount(Animation.INFINITE);
            ra.setStartOffset(0);
            ra.setRepeatMode(Animation.RESTART);
            ivRefresh.startAnimation(ra);
        }
    }

    /**
     * Replacing mData also changes the order id the next poll sends, since queryPayStatus reads it
     * on each tick.
     */
    public void update(QRCodeData response) {
        mData = response;
        ivRefresh.clearAnimation();
        if (mCurrentPayType == 2) {
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), getResourceId("alipay_logo", "drawable"));
            Bitmap bitmap = QRCodeUtils.createQRCodeWithLogo(mData.getCode_data().getAlipay(), logo, 400, 400);
            imgQRCode.setImageBitmap(bitmap);
        } else if (mCurrentPayType == 1) {
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), getResourceId("wx_logo", "drawable"));
            Bitmap bitmap = QRCodeUtils.createQRCodeWithLogo(mData.getCode_data().getWxpay(), logo, 400, 400);
            imgQRCode.setImageBitmap(bitmap);
        }
        // stop is true only when the loop has ended, so the loop is restarted only then. Calling
        // startPayStateCheck while it runs would start a second chain.
        if (stop) {
            stop = false;
            startPayStateCheck();
        }
    }


    /**
     * Sends one status query per tick. A failed request is ignored, and the next tick simply asks
     * again.
     */
    private void queryPayStatus() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderid", mData.getOrderId());
        OkhttpRequestUtil.post(mContext, ServiceInterface.pay_qcpl, map, new TCallback<PayStatus>(mContext, PayStatus.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
            }

            @Override
            public void onSuccess(PayStatus response, int id) {
                // Only state 1 closes the dialog and reports success, once; other states are
                // ignored and polling continues.
                if (response.getState() == 1 && !stop) {
                    stop = true;
                    dismiss();
                    if (mListener != null) {
                        mListener.payResult(1, "支付成功");
                    }
                }
            }
        });
    }


}
