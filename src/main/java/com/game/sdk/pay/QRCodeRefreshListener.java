package com.game.sdk.pay;

/** Hears the QR code dialog: a refresh asks for a new order, payResult(1, ...) tells it was paid. */
public interface QRCodeRefreshListener {
    void toQRCodeRefresh();

    void payResult(int id, String msg);
}
