/*
 * Test helpers that set up the SDK's statics and the logged-in user, open ChargeActivity with a
 * game's pay bundle, and run the main looper until a condition holds. Call start before open: it
 * starts StandInServer at the SDK's server address and stores the user that the sheet reads. open
 * counts the requests before building the activity and waits for the sheet's three loading
 * requests. launch uses the same steps to print the sheet's labels from system properties.
 */
package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.AlipayClient;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.server.StandInServer;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.Constants;
import com.google.gson.Gson;
import com.nowpay.NowPayClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens the pay sheet as a game would and prints what it shows:
 * mvn -q test -Dtest=PaySheetLauncher -Dmoney=6.00 -Dproduct=60钻石 [-Dgame=1001] [-Duser=player1]
 * The tests start the sheet through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySheetLauncher {

    /** Starts the stand-in server at the SDK's server address, sets the game's ids and logs the user in. */
    public static StandInServer start(String gameId, String username) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server takes the same sdk_server_url resource that OkhttpRequestUtil.url reads, so
        // the sheet's requests reach it.
        StandInServer server = StandInServer.start(context.getString(context.getResources().getIdentifier("sdk_server_url", "string", context.getPackageName())));
        // These statics keep their values between tests, so each is reset here to keep one test
        // from leaking into the next.
        TTWAppService.gameid = gameId;
        TTWAppService.appid = "1";
        TTWAppService.agentid = "10";
        TTWAppService.dm.imeil = "860000000000001";
        TTWAppService.ttb = 0;
        TTWAppService.voucherCode = "";
        TTWAppService.voucherMoney = 0;
        TTWAppService.payChannelConfig = null;
        TTWAppService.callbackUrl = null;
        ChargeActivity.usable_num = 0;
        // Clearing the listener means listen must be called after start, which is the order
        // PaySheetCase uses.
        ChargeActivity.paymentListener = null;
        AlipayClient.setPaid(false);
        NowPayClient.getInstance().setResult(NowPayClient.UNPAID);
        UserInfo user = new UserInfo();
        user.uid = user.appuid = "u-" + username;
        user.username = user.nickname = username;
        user.loginToken = "t-" + username;
        user.gid = "1";
        // The user is saved as JSON under USER_INFO; removing that key makes the sheet treat the
        // user as logged out.
        context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).edit().putString(Constants.USER_INFO, new Gson().toJson(user)).commit();
        return server;
    }

    /** Starts ChargeActivity with a pay bundle, and waits until the sheet's three requests have answered. */
    public static ActivityController<ChargeActivity> open(StandInServer server, String money, String product, String gameId) {
        Bundle extras = new Bundle();
        extras.putString("money", money);
        extras.putString("productname", product);
        extras.putString("productdesc", product);
        extras.putString("roleid", "r1");
        extras.putString("roleName", "勇者");
        extras.putString("serverid", "s1");
        extras.putString("serverName", "一区");
        extras.putString("attach", "order-of-game");
        extras.putString("gameId", gameId);
        extras.putInt("usable_num", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtras(extras);
        // Requests already recorded by earlier opens are skipped, so only this open's requests can
        // satisfy the wait.
        int asked = server.requests.size();
        ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class, intent).setup();
        idleUntil(() -> server.requests.subList(asked, server.requests.size()).containsAll(List.of("pay/gd", "voucher/rv", "pay/ttb")));
        // Waits another 300 ms so that answers arriving after the three requests are also applied.
        idleFor(300);
        return controller;
    }

    /** Sets the game's listener: each outcome goes into heard as "success MONEY" or "error CODE MSG MONEY". */
    public static void listen(List<String> heard) {
        // The game's money comes back as text, e.g. a failed 100 payment is heard as "error 1
        // 支付未完成 100".
        ChargeActivity.paymentListener = new OnPaymentListener() {
            public void paymentSuccess(PaymentCallbackInfo info) { heard.add("success " + info.money); }

            public void paymentError(PaymentErrorMsg msg) { heard.add("error " + msg.code + " " + msg.msg + " " + msg.money); }
        };
    }

    /** Runs the main looper until done holds, for 20 s at most. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Times out by throwing AssertionError, so a stuck wait fails the test instead of
            // hanging.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idleFor(20);
        }
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Runs the tasks queued on the main looper, then sleeps so that OkHttp threads can
            // post their answers. The loop runs at least once, even for zero millis.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    public static <T extends View> T view(Activity activity, String id) {
        // Views are found by resource name, so a renamed id makes this return null instead of
        // failing at compile time.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    public static String text(Activity activity, String id) {
        return PaySheetLauncher.<TextView>view(activity, id).getText().toString();
    }

    /** The item of the pay channel at that position, scrolled into view. */
    public static View channel(Activity activity, int position) {
        RecyclerView list = view(activity, "recyclerView");
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // list is scrolled there and idled first.
        list.scrollToPosition(position);
        idleFor(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launch() throws Exception {
        // Each setting falls back to a default when its -D property is absent.
        String game = System.getProperty("game", "1001");
        StandInServer server = start(game, System.getProperty("user", "player1"));
        try {
            Activity sheet = open(server, System.getProperty("money", "6.00"), System.getProperty("product", "60钻石"), game).get();
            StringBuilder channels = new StringBuilder();
            // Lists the channel names held in TTWAppService.payChannelConfig, which start resets
            // to null.
            for (com.game.sdk.domain.GamePayResult.PayConfig c : TTWAppService.payChannelConfig) channels.append(c.getName()).append(' ');
            System.out.println("价格：" + text(sheet, "orderPrice") + "\n商品：" + text(sheet, "commodityTxt")
                    + "\n代金券：" + text(sheet, "gameVoucherTxt") + "  " + text(sheet, "subGameVoucherTxt")
                    + "\n" + text(sheet, "tv_game_bi") + text(sheet, "remainderTxt")
                    + "\n优惠：" + text(sheet, "tv_disconut") + " " + text(sheet, "tv_disconut_money")
                    + "\n合计：￥" + text(sheet, "sumMoneyTxt") + "\n支付方式：" + channels);
        } finally {
            // Stopped in finally so that a failed open still releases the server.
            server.stop();
        }
    }
}
