/*
 * The list loads once, from the constructor: the server's vouchers for this game, user and amount
 * are split by type. The current TTWAppService.voucherCode is marked as selected, and
 * ChargeActivity.usable_num gets the usable count. VoucherAdapter shows the rows and passes
 * choices to the listener. getVoucher claims a voucher later and swaps its row in place.
 */
package com.game.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameVoucher;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's vouchers for this payment: the usable ones, then one title row over the unusable
 * ones (type 12) that expands into them. Choices go on to the listener.
 */
public class GameVoucherChoiceDialog extends Dialog {
    private final Context mContext;
    private final VoucherAdapter mAdapter;

    public GameVoucherChoiceDialog(Context context, Bundle bundle, GameVoucherChoiceListener listener) {
        // The theme, the layout and the ids are looked up by name in the host app, which must ship
        // resources with these names.
        super(context, MResource.getIdByName(context, "style", "BzsdkPayDialogThemeTransparent"));
        mContext = context;
        setContentView(MResource.getIdByName(context, "layout", "dialog_game_voucher_choice"));
        findViewById(MResource.getIdByName(context, "id", "tv_voucher_close")).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = findViewById(MResource.getIdByName(context, "id", "rv_voucher"));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty and is filled only when the voucher request answers.
        mAdapter = new VoucherAdapter(new ArrayList<>(), listener);
        recyclerView.setAdapter(mAdapter);

        Map<String, Object> params = new HashMap<>();
        params.put("game_id", TTWAppService.gameid);
        params.put("username", UserManager.getInstance(context).getUserInfo().username);
        // The payment's amount lets the server judge which vouchers fit this payment.
        params.put("money", bundle.getString("money"));
        OkhttpRequestUtil.get(context, ServiceInterface.getVoucherList, params, new TCallback<GameVoucher>(context, GameVoucher.class) {
            @Override
            public void onSuccess(GameVoucher response, int id) {
                List<GameVoucher.Voucher> usable = new ArrayList<>();
                List<GameVoucher.Voucher> unusable = new ArrayList<>();
                for (GameVoucher.Voucher voucher : response.getList()) {
                    // The voucher whose code equals the current voucherCode is marked, so
                    // reopening the dialog shows the earlier choice. A null code never matches.
                    voucher.setSelect(voucher.getCode() != null && voucher.getCode().equals(TTWAppService.voucherCode));
                    (voucher.getType() == 12 ? unusable : usable).add(voucher);
                }
                // The count is taken before the title row is added. For example, 3 usable and 2
                // unusable vouchers give usable_num 3 and a list of 4 rows.
                ChargeActivity.usable_num = usable.size();
                // The title row is added only when at least one voucher is unusable; it carries
                // them all as its sublist instead of as separate rows.
                if (!unusable.isEmpty()) {
                    GameVoucher.Voucher title = new GameVoucher.Voucher();
                    title.setType(VoucherAdapter.TITLE_HOLDER);
                    title.setUnUselist(unusable);
                    usable.add(title);
                }
                mAdapter.notifyAllData(usable);
            }

            @Override
            public void onFaild(int code, String msg) {
                // On failure the list stays empty, and usable_num keeps its previous value.
                Util.toastText(mContext, msg);
            }
        });
    }

    /** Claims the unclaimed voucher (type 11); it becomes an ordinary one with its code. */
    public void getVoucher(String id) {
        // The claim uses the stored user's name, so it needs a logged-in user just like the list
        // does.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        OkhttpRequestUtil.post(mContext, ServiceInterface.getVoucher, params, new TCallback<GameVoucher.Voucher>(mContext, GameVoucher.Voucher.class) {
            @Override
            public void onSuccess(GameVoucher.Voucher response, int id1) {
                // The method's own id, not the callback's id1, tells the adapter which row to
                // replace with the claimed voucher.
                mAdapter.notifyItemData(response, id);
            }

            @Override
            public void onFaild(int code, String msg) {
                Util.toastText(mContext, msg);
            }
        });
    }
}
