/*
 * Tests the QR-code channel: its dialog, the switch between the WeChat and Alipay codes, and
 * refreshing, which creates a new order. Paying is detected by polling, which the test drives by
 * moving the main looper's clock. The second test covers a voucher that covers the whole price,
 * which succeeds with no code.
 */
package com.game.sdk;

import static com.game.sdk.PaySheetLauncher.channel;
import static com.game.sdk.PaySheetLauncher.idleUntil;
import static com.game.sdk.PaySheetLauncher.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.game.sdk.pay.QRCodeDialog;
import com.game.sdk.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The QR code dialog, its tabs and refresh, and polling until the order is paid. */
public class QRCodePayTest extends PaySheetCase {

    @Test
    public void showsTheCodesRefreshesAndClosesOncePaid() {
        Activity sheet = open(server, "100", "60钻石", "1002").get();
        // Choosing channel 4 starts the flow at once, without payBtn.
        channel(sheet, 4).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        // A progress dialog shows while the order loads, before the code dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView code = dialog.findViewById(id(sheet, "iv_qrcode"));
        Drawable wechat = code.getDrawable();
        assertTrue(wechat instanceof BitmapDrawable);

        dialog.findViewById(id(sheet, "alipay_qrcode_ly")).performClick();
        assertTrue(dialog.findViewById(id(sheet, "alipay_qrcode_ly")).isSelected());
        assertFalse(dialog.findViewById(id(sheet, "wx_qrcode_ly")).isSelected());
        // Switching to the Alipay tab replaces the shown code.
        assertNotSame(wechat, code.getDrawable());

        dialog.findViewById(id(sheet, "ll_qrcode_refresh")).performClick();
        // Refresh creates a second order rather than reusing the first one.
        idleUntil(() -> server.orders.size() == 2);
        StandInServer.Order order = new ArrayList<>(server.orders.values()).get(1);
        assertEquals("qrcode", order.payType);
        // The order carries the recommended voucher's code.
        assertEquals("C1002", order.request.get("code"));

        // Three seconds of looper time and the order is still unpaid, so the dialog stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PaySheetLauncher.idleFor(300);
        assertTrue(dialog.isShowing());
        server.markPaid(order.id);
        // Two polls go out before either answers; only one success is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idleUntil(() -> !heard.isEmpty());
        PaySheetLauncher.idleFor(300);
        // Only one success reaches the game, and the dialog closes.
        assertEquals(List.of("success 100"), heard);
        assertFalse(dialog.isShowing());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void voucherPayingAllSucceedsWithNoCode() {
        // A 5 sheet is fully covered by the voucher.
        Activity sheet = open(server, "5", "60钻石", "1002").get();
        channel(sheet, 4).performClick();
        idleUntil(() -> !heard.isEmpty());
        // The game hears success with 0 paid, and voucher C1006 is used up.
        assertEquals(List.of("success 0"), heard);
        assertTrue(sheet.isFinishing());
        assertTrue(server.users.get("player1").vouchers.stream().noneMatch(v -> "C1006".equals(v.code)));
        // No code is shown because nothing is left to pay.
        assertFalse(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
    }

    private static int id(Activity sheet, String name) {
        return sheet.getResources().getIdentifier(name, "id", sheet.getPackageName());
    }
}
