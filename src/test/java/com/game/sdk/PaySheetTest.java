/*
 * Checks what the sheet shows when it opens and how its totals change as the discount, voucher and
 * coin choices change, for games 1001, 1002 and 1003 on StandInServer. It also covers the toasts
 * for a failed voucher lookup, zero coins, a logged-out user and no network, and the cancel answer
 * the game hears. Each test opens the sheet through PaySheetLauncher.open and reads views by
 * resource name.
 */
package com.game.sdk;

import static com.game.sdk.PaySheetLauncher.open;
import static com.game.sdk.PaySheetLauncher.text;
import static com.game.sdk.PaySheetLauncher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import com.game.sdk.pay.PayAdapter;
import com.game.sdk.ui.WebViewActivity;
import com.game.sdk.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The sheet, its discount, recommended voucher and coins, and cancelling. */
public class PaySheetTest extends PaySheetCase {

    @Test
    public void opensWithPriceChannelsRecommendedVoucherAndCoins() {
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        assertEquals("￥100元", text(sheet, "orderPrice"));
        assertEquals("60钻石", text(sheet, "commodityTxt"));
        // Game 1002 has no discount, so the discount row is hidden.
        assertEquals(View.GONE, view(sheet, "lin_discount").getVisibility());
        assertEquals("10代金券", text(sheet, "gameVoucherTxt"));
        assertEquals(View.VISIBLE, view(sheet, "icon_pay_best").getVisibility());
        assertEquals("游戏币(350个)：", text(sheet, "tv_game_bi"));
        assertEquals("-350游戏币", text(sheet, "remainderTxt"));
        // 100 less the 10 voucher less 350 coins worth 3.50 gives 86.50.
        assertEquals("86.50", text(sheet, "sumMoneyTxt"));
        RecyclerView channels = view(sheet, "recyclerView");
        assertEquals(5, channels.getAdapter().getItemCount());
        // With no earlier choice saved, the sheet selects and saves 支付宝.
        assertEquals("支付宝", sheet.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).getString(Constants.PAY_MODEL, ""));
        assertEquals("支付宝", ((PayAdapter) channels.getAdapter()).getCurrentViewHolder().textView.getText().toString());
    }

    @Test
    public void discountSwitchesOnAndOffAndKeepsItsAmountOverRecounts() {
        // The game id is set both as the static and in the bundle, since the sheet reads both.
        TTWAppService.gameid = "1001";
        Activity sheet = open(server, "100", "60钻石", "1001").get();
        assertEquals("限时9折优惠", text(sheet, "tv_disconut"));
        assertEquals("-￥10.00元", text(sheet, "tv_disconut_money"));
        // The expected 86.50 with the discount on turns into 96.50 with it off, so the discount's
        // 10.00 is the only difference.
        assertEquals("86.50", text(sheet, "sumMoneyTxt"));
        CheckBox coins = view(sheet, "remainderCheckBox");
        coins.setChecked(false);
        // Unchecking and rechecking the coins must not change the discount amount or the total.
        coins.setChecked(true);
        assertEquals("86.50", text(sheet, "sumMoneyTxt"));
        PaySheetLauncher.<Switch>view(sheet, "switch_discount").setChecked(false);
        assertEquals("96.50", text(sheet, "sumMoneyTxt"));
    }

    @Test
    public void voucherActivityDiscountsTheMoneyLeftAfterTheVoucher() {
        TTWAppService.gameid = "1003";
        Activity sheet = open(server, "100", "60钻石", "1003").get();
        // The numbers fit a 20% discount on the 90 left after a 10 voucher, which gives 18.00 and
        // a total of 72.0.
        assertEquals("-￥18.00元", text(sheet, "tv_disconut_money"));
        assertEquals("72.0", text(sheet, "sumMoneyTxt"));
    }

    @Test
    public void recommendedVoucherFailureToasts() {
        // A null game id makes the recommended-voucher request fail, which shows the toast.
        open(server, "100", "60钻石", null);
        assertTrue(ShadowToast.showedToast("未获取到推荐的代金券"));
    }

    @Test
    public void coinsNeverTakeTheTotalBelowZero() {
        server.users.get("player1").vouchers.clear();
        Activity sheet = open(server, "2", "60钻石", "1002").get();
        // Only 200 of the 350 coins are used, worth 2.00, which is the whole price.
        assertEquals("-200游戏币", text(sheet, "remainderTxt"));
        assertEquals("0.00", text(sheet, "sumMoneyTxt"));
    }

    @Test
    public void zeroCoinsCannotBeChecked() {
        server.users.get("player1").ttb = 0;
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        assertEquals("游戏币(0个)：", text(sheet, "tv_game_bi"));
        CheckBox coins = view(sheet, "remainderCheckBox");
        // performClick is used here because it goes through the sheet's click handling, which
        // refuses zero coins and toasts.
        coins.performClick();
        assertTrue(ShadowToast.showedToast("游戏币为0"));
        assertFalse(coins.isChecked());
    }

    @Test
    public void coinLabelOpensRechargePageOrAsksToLogIn() {
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        view(sheet, "tv_game_bi").performClick();
        Intent page = shadowOf(sheet).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The recharge path is opened with the logged-in user's name as the username parameter.
        assertTrue(page.getStringExtra("url").endsWith(Constants.URL_Chong_Zhi + "?username=player1"));
        // Removing the saved user acts as a logout for the next click.
        sheet.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit().remove(Constants.USER_INFO).commit();
        view(sheet, "tv_game_bi").performClick();
        assertEquals("账号已掉线,请重新登录!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sheet).getNextStartedActivity());
    }

    @Test
    public void backTellsTheGameCancelledAndCloses() {
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        view(sheet, "payBackBtn").performClick();
        // Back reports code 2 with the original money.
        assertEquals(List.of("error 2 支付取消 100"), heard);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void noNetworkStopsPaying() {
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        // A null active network makes Util.isNetWorkConneted false.
        shadowOf((ConnectivityManager) sheet.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(sheet, "payBtn").performClick();
        assertEquals("网络连接错误，请检查当前网络状态！", ShadowToast.getTextOfLatestToast());
    }
}
