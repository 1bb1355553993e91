package com.bytedance.applog;

import android.util.Log;

import org.json.JSONObject;

/** Stand-in for ByteDance's AppLog analytics SDK, which no registry serves: it logs each event. */
public class AppLog {
    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", event + " " + params);
    }
}
