package com.game.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.ui.WebViewActivity;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers for the pay sheet: device state, toasts, the web screen, and money sums done in
 * BigDecimal so that decimal prices come out exact.
 */
public class Util {

    /**
     * Only ORIENTATION_PORTRAIT counts, so landscape or an undefined orientation gives false.
     */
    public static boolean isScreenPORTRAIT(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isNetWorkConneted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that reads as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void toastText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Whether the app of that package is installed. */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A game with no agent id is distributed on the common channel. */
    public static boolean isCommonChannel() {
        return TextUtils.isEmpty(TTWAppService.agentid);
    }

    public static String getCurrentApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Opens the page in the SDK's web screen under the title. A path on the SDK's server, such as
     * the coin recharge page, is opened there for the logged-in user.
     */
    public static void toGameCoinChargeActivity(Context context, String title, String url) {
        // Anything not starting with "http" (https starts so too) is taken as a path and gets the
        // server address and the user's name. A null url throws here.
        if (!url.startsWith("http")) {
            url = OkhttpRequestUtil.url(context, url)
                    + "?username=" + UserManager.getInstance(context).getUserInfo().username;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static float getAccurateFloatValue(String value) {
        // A null or non-numeric string throws. The exact decimal is rounded only once, to the
        // nearest float.
        return new BigDecimal(value).floatValue();
    }

    /** a - b in exact decimals, e.g. 10 - 5.5 = 4.5. */
    public static float getAccurateSubtractValue(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).floatValue();
    }

    /** money × ratio, to the fen: 350 coins at 0.01 are 3.50; 12.5 yuan × 100 are 1250 fen. */
    public static float getDiscountMoney(String money, float ratio) {
        // Float.toString gives the ratio's shortest decimal form, so 0.01f counts as 0.01 and not
        // as its binary value.
        return new BigDecimal(money).multiply(new BigDecimal(Float.toString(ratio)))
                .setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /** What the discount saves: money less the discounted amount, e.g. "10.00". */
    public static String getDiscountMoney_Subtract(String money, float amount) {
        return new BigDecimal(money).subtract(new BigDecimal(Float.toString(amount)))
                .setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static int getAccurateIntValue(float value) {
        return getAccurateIntValue(value, 1);
    }

    /** value × times as a whole number, e.g. 3.5 yuan × 100 are 350 coins. */
    public static int getAccurateIntValue(float value, int times) {
        // intValue drops the fraction toward zero, so 3.999 coins are 3. Float.toString keeps 0.29
        // × 100 at 29.
        return new BigDecimal(Float.toString(value)).multiply(BigDecimal.valueOf(times)).intValue();
    }
}
