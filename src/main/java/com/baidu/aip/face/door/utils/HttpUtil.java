/*
 * Sends face API requests through one shared OkHttp client and hands either the parsed result or a
 * FaceError to an OnResultListener. The public methods build a request body and pass it to send: a
 * form for the token and licence calls, and a form or JSON for post. send queues the call
 * asynchronously, so the listener runs on an OkHttp worker thread and not on the caller's. The
 * singleton is built when the class loads, so every caller shares the client's ten-second connect
 * and read timeouts.
 */
package com.baidu.aip.face.door.utils;

import android.util.Base64;

import com.baidu.aip.face.door.APIService;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.model.AccessToken;
import com.baidu.aip.face.door.model.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * HTTP access to the face API over OkHttp. Results reach the listener on OkHttp's threads.
 */
public class HttpUtil {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final MediaType JSON = MediaType.parse("application/json");
    /**
     * Built at class load, so getInstance needs no locking.
     */
    private static final HttpUtil instance = new HttpUtil();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static HttpUtil getInstance() {
        return instance;
    }

    private HttpUtil() {
    }

    public void getAccessToken(final OnResultListener<AccessToken> listener, String url, String param) {
        // The param text goes out unchanged as a form body, so it must already be URL-encoded
        // key=value pairs.
        send(url, RequestBody.create(FORM, param), new AccessTokenParser(), listener);
    }

    /**
     * Licence check of custom builds: the server's reply text is the result's access token.
     */
    public void getGfJianQuan(final OnResultListener<AccessToken> listener, String url, String param) {
        send(url, RequestBody.create(FORM, param), new Parser<AccessToken>() {
            @Override
            public AccessToken parse(String json) {
                AccessToken result = new AccessToken();
                result.setJson(json);
                // Trimming drops any surrounding whitespace or newline from a plain-text reply;
                // the untrimmed text stays in json.
                result.setAccessToken(json.trim());
                return result;
            }
        }, listener);
    }

    /**
     * A request that sends its picture as a file (the v2 API) goes as a form with the picture in
     * BASE64; one that already holds the picture as BASE64 text (v3) goes as JSON.
     */
    public <T> void post(String url, RequestParams params, Parser<T> parser, OnResultListener<T> listener) {
        RequestBody body;
        try {
            // An empty file map selects JSON. For example, a RegParams holding image, image_type
            // and group_id_list becomes one JSON object with those three keys.
            if (params.getFileParams().isEmpty()) {
                body = RequestBody.create(JSON, new JSONObject(params.getStringParams()).toString());
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.getStringParams().entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                    // NO_WRAP keeps the BASE64 text on a single line. readFile's IOException is
                    // caught below.
                    form.add(entry.getKey(), Base64.encodeToString(APIService.readFile(entry.getValue()), Base64.NO_WRAP));
                }
                body = form.build();
            }
        } catch (IOException e) {
            // A picture that can't be read is reported to the listener on the caller's own thread,
            // and no request is sent.
            listener.onError(new FaceError(-1, "can't read the picture", e));
            return;
        }
        send(url, body, parser, listener);
    }

    private <T> void send(String url, RequestBody body, final Parser<T> parser, final OnResultListener<T> listener) {
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new FaceError(-1, "network error: " + e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try {
                    // The body is read before the status check, so an HTTP error carries the
                    // server's text as its message.
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        // The FaceError code is the HTTP status, for example 500, not an API
                        // error_code.
                        throw new FaceError(response.code(), text, null);
                    }
                    // The parser may throw FaceError for an error reply; the catch below routes it
                    // to onError in the same way.
                    result = parser.parse(text);
                } catch (FaceError e) {
                    listener.onError(e);
                    return;
                } catch (IOException e) {
                    listener.onError(new FaceError(-1, "network error: " + e.getMessage(), e));
                    return;
                } finally {
                    // Closing in finally releases the response on every path, including a parse
                    // failure.
                    response.close();
                }
                // onResult runs after the response is closed and outside the try, so an exception
                // from the listener is not caught here.
                listener.onResult(result);
            }
        });
    }
}
