/*
 * Drives ChargeActivity through each pay channel and checks three things: the orders StandInServer
 * records, what the game's listener hears, and which dialogs, toasts and pages appear. Each test
 * opens the sheet for 100 with game 1002, then picks a channel by its list position or keeps the
 * default. It presses payBtn and idles the main looper until the expected outcome shows.
 * PaySheetLauncher.start leaves AlipayClient and NowPayClient unpaid, so a first attempt ends as
 * an error unless the test marks the payment paid.
 */
package com.game.sdk;

import static com.game.sdk.PaySheetLauncher.channel;
import static com.game.sdk.PaySheetLauncher.idleUntil;
import static com.game.sdk.PaySheetLauncher.open;
import static com.game.sdk.PaySheetLauncher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alipay.AlipayClient;
import com.game.sdk.pay.ChargeConfirmDialog;
import com.game.sdk.server.StandInServer;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.ui.WebViewActivity;
import com.game.sdk.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Paying through a channel, with its confirmation, real-name check and outcome. */
public class ChannelPayTest extends PaySheetCase {

    @Test
    public void alipayConfirmsOnceThenCreatesOrdersUntilPaid() {
        // With no voucher the order is 100 less only the 350 coins, which are worth 3.50, so the
        // order amount is 96.50.
        server.users.get("player1").vouchers.clear();
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        view(sheet, "payBtn").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ChargeConfirmDialog);
        assertTrue(server.orders.isEmpty());
        // No order exists until the confirmation is accepted.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlipayClient is still unpaid, so the game hears error code 1.
        idleUntil(() -> heard.contains("error 1 支付未完成 100"));
        assertEquals("alipay", server.orders.values().iterator().next().payType);
        // movePointRight(2) turns 96.50 into 9650 without float rounding.
        assertEquals("9650", String.valueOf(server.orders.values().iterator().next().amount.movePointRight(2)));

        AlipayClient.setPaid(true);
        view(sheet, "payBtn").performClick();
        // The latest dialog is still the first confirmation, so the second press asks for no new
        // confirmation.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        idleUntil(() -> heard.contains("success 100"));
        // Each attempt creates its own order, so the paid retry makes a second one.
        assertEquals(2, server.orders.size());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void noChannelOrRealNameUserStartsNoOrder() throws Exception {
        // The saved choice names no listed channel, so the sheet has nothing selected and only
        // toasts.
        sheetPrefs().edit().putString(Constants.PAY_MODEL, "银联").commit();
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        view(sheet, "payBtn").performClick();
        assertEquals("请选择要支付的方式！", ShadowToast.getTextOfLatestToast());

        server.stop();
        // A user named newbie in place of player1; the real-name dialog and the empty order list
        // show this user is stopped before any order.
        server = PaySheetLauncher.start("1002", "newbie");
        sheet = open(server, "100", "60钻石", "1002").get();
        channel(sheet, 0).performClick();
        view(sheet, "payBtn").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void wechatNeedsTheAppThenPaysOnItsPageAndIsRemembered() {
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        channel(sheet, 1).performClick();
        view(sheet, "payBtn").performClick();
        // The WeChat channel checks that the app is installed before creating an order.
        idleUntil(() -> "您未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders.isEmpty());

        installWeChat(sheet);
        view(sheet, "payBtn").performClick();
        idleUntil(() -> !server.orders.isEmpty());
        idleUntil(() -> shadowOf(sheet).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(sheet).getNextStartedActivityForResult().intent;
        StandInServer.Order order = server.orders.values().iterator().next();
        assertEquals("wxpay", order.payType);
        // The pay page is loaded with the new order's id.
        assertTrue(page.getStringExtra("url").endsWith("page/pay?orderid=" + order.id));
        assertEquals("微信", sheetPrefs().getString(Constants.PAY_MODEL, ""));
        // The chosen channel's name and its list position are saved to the preferences for the
        // next sheet.
        assertEquals(1, sheetPrefs().getInt(Constants.PAY_POSITION, 0));

        server.markPaid(order.id);
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // When the page loads TTWAppService.callbackUrl with the paid order's id, the
        // WebViewClient intercepts it and the activity finishes with RESULT_OK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, TTWAppService.callbackUrl + "?orderid=" + order.id));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The sheet reports success only once this result is delivered to it.
        shadowOf(sheet).receiveResult(page, shadowOf(web).getResultCode(), null);
        assertEquals(List.of("success 100"), heard);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void nowpayAndH5ChannelsCreateTheirOrders() {
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        channel(sheet, 2).performClick();
        view(sheet, "payBtn").performClick();
        // Channel 2 also needs the WeChat app.
        idleUntil(() -> "您未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        installWeChat(sheet);
        view(sheet, "payBtn").performClick();
        // NowPayClient was set to UNPAID by start, so this attempt ends as error 1.
        idleUntil(() -> heard.contains("error 1 支付未完成 100"));

        channel(sheet, 3).performClick();
        view(sheet, "payBtn").performClick();
        // The h5 channel opens a page for a result and does not finish the sheet.
        idleUntil(() -> shadowOf(sheet).peekNextStartedActivityForResult() != null);
        List<String> types = new ArrayList<>();
        server.orders.values().forEach(o -> types.add(o.payType));
        // Orders keep their creation order: the nowpay order first, then the h5 order.
        assertEquals(List.of("nowpay_weixin", "h5pay"), types);
        String h5Order = new ArrayList<>(server.orders.keySet()).get(1);
        assertTrue(shadowOf(sheet).getNextStartedActivityForResult().intent.getStringExtra("url").endsWith("orderid=" + h5Order));
        assertFalse(sheet.isFinishing());
    }

    private static void installWeChat(Activity sheet) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package name with Robolectric's package manager so that the sheet's
        // installed-app check finds it.
        shadowOf(sheet.getPackageManager()).installPackage(wechat);
    }

    /**
     * The same preferences file in which start stores the logged-in user.
     */
    private android.content.SharedPreferences sheetPrefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
    }
}
