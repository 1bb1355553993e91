package com.game.sdk.util.okhttputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads the server's envelope {"code":200,"msg":"...","data":{...}}: code 200 hands data as T to
 * onSuccess, any other code goes to onFaild with the message. Both run on the main thread.
 */
public abstract class TCallback<T> implements Callback {
    public static final int CODE_OK = 200;
    /** The code for a request that got no readable answer. */
    public static final int CODE_NO_ANSWER = -1;

    protected final Context mContext;
    private final Class<T> clazz;
    /**
     * Bound to the main looper, so both outcomes run on the UI thread whichever thread OkHttp
     * answers on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TCallback(Context context, Class<T> clazz) {
        this.mContext = context;
        this.clazz = clazz;
    }

    public abstract void onSuccess(T response, int id);

    public abstract void onFaild(int code, String msg);

    @Override
    public void onFailure(Call call, IOException e) {
        // Any transport failure, such as no connection or a timeout, maps to CODE_NO_ANSWER.
        handler.post(() -> onFaild(CODE_NO_ANSWER, "网络连接错误，请检查当前网络状态！"));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The HTTP status is not checked; only the envelope's code decides. A missing "code" or
        // "msg", a body that is not a JSON object, or a failed read all land in the catch.
        try {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            int code = envelope.get("code").getAsInt();
            String msg = envelope.get("msg").getAsString();
            if (code == CODE_OK) {
                T data = new Gson().fromJson(envelope.get("data"), clazz);
                // The id passed is always 0.
                handler.post(() -> onSuccess(data, 0));
            } else {
                handler.post(() -> onFaild(code, msg));
            }
        } catch (Exception e) {
            handler.post(() -> onFaild(CODE_NO_ANSWER, "服务器返回错误"));
        } finally {
            // Closing the response frees its connection on every path.
            response.close();
        }
    }
}
