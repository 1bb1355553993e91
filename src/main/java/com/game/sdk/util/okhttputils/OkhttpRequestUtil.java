/*
 * Builds and sends requests to the SDK's server. url joins the address in a string resource with a
 * path; get puts the parameters in the query and post puts them in a form body. Both enqueue the
 * call, so the answer reaches the TCallback on an OkHttp thread, and TCallback moves it to the
 * main thread.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;

import com.game.sdk.util.MResource;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Sends requests to the SDK's server; parameters with no value are left out. */
public class OkhttpRequestUtil {
    /**
     * One client shared by every request from this class.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(Context context, String path, Map<String, Object> params, TCallback<?> callback) {
        HttpUrl.Builder url = HttpUrl.get(url(context, path)).newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf turns numbers into text; a null value leaves the key out instead of
            // sending it empty.
            if (e.getValue() != null) url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(callback);
    }

    public static void post(Context context, String path, Map<String, Object> params, TCallback<?> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) body.add(e.getKey(), String.valueOf(e.getValue()));
        }
        client.newCall(new Request.Builder().url(url(context, path)).post(body.build()).build()).enqueue(callback);
    }

    /** The address of the path on the SDK's server. */
    public static String url(Context context, String path) {
        // The path is appended with no separator, so the resource value and the path together must
        // form the whole address.
        return context.getString(MResource.getIdByName(context, "string", "sdk_server_url")) + path;
    }
}
