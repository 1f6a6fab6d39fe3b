/*
 * Posts a JSON body of the common params plus optional fields through the two-thread HttpClient,
 * parses the server's envelope, and hands the data or an error to a ResultCallback on the main
 * thread. load targets the config url with InitResult; H5ConfigLoader reuses the package-private
 * post with its own type. The body is built on the network thread only when the request goes out,
 * so the params reflect the state at send time.
 */
package com.meta.android.mpg.mix.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meta.android.mpg.mix.analyticssender.RequestHeaders;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.JsonUtil;
import com.meta.android.mpg.mix.device.MainThreadUtils;
import com.meta.android.mpg.mix.http.BodyProvider;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.http.UploadCallback;
import com.meta.android.mpg.mix.http.UploadResult;
import com.meta.android.mpg.mix.model.InitResult;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.params.ParamsBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the start-up config. The server answers {"code": 200, "message": ..., "data": ...};
 * another code is a failure. Results reach the callback on the main thread.
 */
public class ConfigLoader {

    public void load(ResultCallback<InitResult> callback) {
        post(ConfigProvider.getInstance().getConfigUrl(), InitResult.class, callback);
    }

    static <T> void post(String url, final Type type, final ResultCallback<T> callback) {
        post(url, null, type, callback);
    }

    /** Posts the common params with fields (none when null) added. */
    public static <T> void post(String url, final Map<String, ?> fields, final Type type,
                                final ResultCallback<T> callback) {
        // Pool size 2 selects the client that this class and H5ConfigLoader share.
        HttpClient.getInstance(AppContext.getContext(), 2).request(url, "POST", RequestHeaders.create(),
            new BodyProvider() {
                @Override
                public String getBody() {
                    // Fields are added after the common params, so a field with a matching key
                    // replaces it, e.g. an appId field overrides MixManager's appId.
                    Map<String, Object> body = new HashMap<String, Object>(ParamsBuilder.build());
                    if (fields != null) {
                        body.putAll(fields);
                    }
                    return JsonUtil.toJson(body);
                }
            },
            new UploadCallback() {
                @Override
                public void onSuccess(UploadResult result) {
                    JsonObject json = JsonUtil.fromJson(result.body, JsonObject.class);
                    // data is converted to type before the code is checked; a missing data member
                    // reaches JsonUtil as the text null.
                    final T data = json == null ? null : JsonUtil.<T>fromJson(String.valueOf(json.get("data")), type);
                    // A code other than 200 wins over any data, e.g. {code: 500, message: busy}
                    // gives onFailure(500, busy); a body without a code member is judged by data
                    // alone.
                    if (json != null && json.has("code") && json.get("code").getAsInt() != 200) {
                        JsonElement message = json.get("message");
                        fail(callback, json.get("code").getAsInt(), message == null ? null : message.getAsString());
                    } else if (data == null) {
                        fail(callback, -1, "bad response");
                    } else {
                        MainThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(data);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Network errors and statuses outside 2xx from HttpClient also map to -1, with
                    // the exception's message.
                    fail(callback, -1, e.getMessage());
                }
            });
    }

    /**
     * Posts onFailure to the main thread so callers see both outcomes on the same thread.
     */
    private static void fail(final ResultCallback<?> callback, final int code, final String message) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, message);
            }
        });
    }
}
