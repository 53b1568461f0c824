// Stand-in for XHttp2's GetRequest builder (HTTP library, not served): real HTTP via OkHttp.
package com.xuexiang.xhttp2.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replies are JSON {"code":0,"msg":"...","data":...}: code 0 hands data, converted to the
 * callback's type, to onSuccess; any other code gives onError(new ApiException(msg, code)).
 */
public class GetRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final String url;
    private final String baseUrl;
    private long timeoutMs = 15000;
    private int retryCount;
    private boolean timeStamp;
    private boolean onMainThread = true;

    public GetRequest(String url, String baseUrl) {
        this.url = url;
        this.baseUrl = baseUrl;
    }

    /** Connect, read and write timeout of each attempt. */
    public GetRequest timeOut(long ms) {
        timeoutMs = ms;
        return this;
    }

    /** Further attempts after a transport failure. */
    public GetRequest retryCount(int count) {
        retryCount = count;
        return this;
    }

    /** Adds the current time in ms as query parameter _t. */
    public GetRequest timeStamp(boolean add) {
        timeStamp = add;
        return this;
    }

    /** true: callbacks on the main thread; false: on the worker thread. Default true. */
    public GetRequest onMainThread(boolean main) {
        onMainThread = main;
        return this;
    }

    public <T> void execute(final SimpleCallBack<T> callback) {
        HttpUrl target = HttpUrl.parse(url);
        if (target == null && baseUrl != null && HttpUrl.parse(baseUrl) != null) {
            target = HttpUrl.parse(baseUrl).resolve(url);
        }
        if (target == null) {
            fail(callback, new ApiException("Invalid address: " + url, ApiException.INVALID_URL));
            return;
        }
        if (timeStamp) {
            target = target.newBuilder()
                    .addQueryParameter("_t", String.valueOf(System.currentTimeMillis())).build();
        }
        final Type type = dataType(callback.getClass());
        final OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        final Request request = new Request.Builder().url(target).get().build();
        client.newCall(request).enqueue(new Callback() {
            private int retriesLeft = retryCount;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retriesLeft-- > 0) {
                    client.newCall(request).enqueue(this);
                } else {
                    fail(callback, new ApiException("Could not reach the server ("
                            + e.getMessage() + ")", ApiException.NETWORK_ERROR, e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    fail(callback, new ApiException("The server answered with HTTP status "
                            + response.code(), ApiException.HTTP_ERROR));
                    return;
                }
                T data;
                try {
                    JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
                    int code = reply.get("code").getAsInt();
                    if (code != 0) {
                        JsonElement msg = reply.get("msg");
                        fail(callback, new ApiException(msg == null || msg.isJsonNull()
                                ? "" : msg.getAsString(), code));
                        return;
                    }
                    data = GSON.fromJson(reply.get("data"), type);
                } catch (RuntimeException e) {
                    fail(callback, new ApiException("The server's reply could not be read",
                            ApiException.PARSE_ERROR, e));
                    return;
                }
                final T result = data;
                deliver(() -> callback.onSuccess(result));
            }
        });
    }

    private void fail(final SimpleCallBack<?> callback, final ApiException e) {
        deliver(() -> callback.onError(e));
    }

    private void deliver(Runnable r) {
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    /** The type argument given to SimpleCallBack or a subclass of it, else Object. */
    private static Type dataType(Class<?> c) {
        while (c != null && c != SimpleCallBack.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) sup;
                Type arg = p.getActualTypeArguments()[0];
                if (SimpleCallBack.class.isAssignableFrom((Class<?>) p.getRawType())
                        && !(arg instanceof TypeVariable)) {
                    return arg;
                }
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }
}
