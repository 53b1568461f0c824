// Stand-in for AppGallery Connect's HttpsKit (library not served): real POSTs through OkHttp.
package com.huawei.agconnect.https;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpsKit {
    /** A placeholder: the client's interceptors rewrite the host to the real collector. */
    private static final String UPLOAD_URL = "https://agc.invalid/agc/crash/v1/upload";
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpsKit");
        t.setDaemon(true);
        return t;
    });

    private final OkHttpClient client;

    private HttpsKit(OkHttpClient client) {
        this.client = client;
    }

    public static class Builder {
        private OkHttpClient client;

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public HttpsKit build() {
            return new HttpsKit(client != null ? client : new OkHttpClient());
        }
    }

    public Sender create(Context context) {
        return new Sender();
    }

    public class Sender {
        /**
         * POSTs on a worker thread. The task fails with HttpsException (hasRequest false before
         * any request, true for transport errors) or, for a non-2xx status, with an IOException.
         */
        public <T> Task<HttpsResult> execute(Method.Post<T> post) {
            final TaskCompletionSource<HttpsResult> tcs = new TaskCompletionSource<>();
            final Request request;
            try {
                RequestBody body = post.adapter.toRequestBody(post.body);
                request = new Request.Builder().url(UPLOAD_URL).post(body).build();
            } catch (RuntimeException e) {
                tcs.setException(new HttpsException(false, e));
                return tcs.getTask();
            }
            WORKERS.execute(() -> {
                Exception failure;
                try (Response response = client.newCall(request).execute()) {
                    failure = response.isSuccessful() ? null
                            : new IOException("HTTP status " + response.code());
                } catch (IOException | RuntimeException e) {
                    failure = new HttpsException(true, e);
                }
                if (failure != null) {
                    tcs.setException(failure);
                } else {
                    tcs.setResult(new HttpsResult());
                }
            });
            return tcs.getTask();
        }
    }
}
