package com.game.sdk.pay;

import com.game.sdk.domain.GameVoucher;

/** Hears the voucher chosen in the voucher list, or null when the choice was cleared. */
public interface GameVoucherChoiceListener {
    void onVoucherChoice(GameVoucher.Voucher voucher);
}
