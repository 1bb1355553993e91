package com.game.sdk;

import static com.game.sdk.PaySheetLauncher.idleUntil;
import static com.game.sdk.PaySheetLauncher.open;
import static com.game.sdk.PaySheetLauncher.text;
import static com.game.sdk.PaySheetLauncher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.game.sdk.pay.SaveMoneyUseIntrodDialog;
import com.game.sdk.pay.VoucherAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The voucher list, choosing and clearing a voucher, claiming one, the save-money card. */
public class VoucherChoiceTest extends PaySheetCase {

    @Test
    public void listsUsableThenUnusableVouchersAndAppliesTheChoice() throws Exception {
        Activity sheet = open(server, "30", "60钻石", "1002").get();
        assertEquals("6代金券", text(sheet, "gameVoucherTxt"));
        RecyclerView list = voucherList(sheet);
        // v1, v3 (to claim), v4 (save-money card), v6; v2 (limit 50) and v5 (expired) under the title.
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(VoucherAdapter.TITLE_HOLDER, list.getAdapter().getItemViewType(4));

        item(list, 0).checkBox.performClick();
        assertEquals("5代金券", text(sheet, "gameVoucherTxt"));
        assertEquals("21.50", text(sheet, "sumMoneyTxt"));
        item(list, 0).checkBox.performClick();
        assertEquals("未选择代金券", text(sheet, "gameVoucherTxt"));
        assertEquals("26.50", text(sheet, "sumMoneyTxt"));

        item(list, 1).tvGet.performClick();
        idleUntil(() -> item(list, 1).checkBox.isShown());
        assertEquals(2, server.users.get("player1").vouchers.get(2).type);
        item(list, 1).checkBox.performClick();
        assertEquals("3代金券", text(sheet, "gameVoucherTxt"));

        item(list, 2).tvGet.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveMoneyUseIntrodDialog);

        VoucherAdapter.TitleViewHolder title = holder(list, 4);
        assertEquals("2张不可用代金券", title.tvTitle.getText().toString());
        title.tvTitle.performClick();
        assertEquals(6, list.getAdapter().getItemCount());
        // v2's row has no checkbox: tapping it chooses nothing.
        item(list, 4).itemView.performClick();
        assertEquals("3代金券", text(sheet, "gameVoucherTxt"));
    }

    @Test
    public void keepsTheChoiceWhileTheListScrolls() {
        for (int i = 7; i <= 14; i++) server.voucher(server.users.get("player1"), "v" + i, 2, "1", 0, "2099-12-31", "C10" + i);
        Activity sheet = open(server, "30", "60钻石", "1002").get();
        RecyclerView list = voucherList(sheet);
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        item(list, 0).checkBox.performClick();
        list.scrollBy(0, 100000);
        PaySheetLauncher.idleFor(50);
        assertEquals("5代金券", text(sheet, "gameVoucherTxt"));
        assertEquals("C1001", TTWAppService.voucherCode);
    }

    /** Taps the voucher row and returns the list of the dialog that it opens. */
    private static RecyclerView voucherList(Activity sheet) {
        view(sheet, "gameVoucherTxt").performClick();
        return ShadowDialog.getLatestDialog().findViewById(sheet.getResources().getIdentifier("rv_voucher", "id", sheet.getPackageName()));
    }

    private static VoucherAdapter.ItemViewHolder item(RecyclerView list, int position) {
        return holder(list, position);
    }

    @SuppressWarnings("unchecked")
    private static <T extends RecyclerView.ViewHolder> T holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        PaySheetLauncher.idleFor(50);
        return (T) list.findViewHolderForAdapterPosition(position);
    }
}
