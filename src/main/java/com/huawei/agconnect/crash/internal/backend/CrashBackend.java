/*
 * Uploads a crash report to one of several collector hosts read from the options for the current
 * route policy. upload loads the host list and rejects lists that are empty or longer than 10;
 * uploadToCollector then posts to each host in order, moving on only when a host cannot be
 * resolved. Every request passes through two interceptors: the first points the URL at the chosen
 * host, the second deflates the body and buffers it so its length is known. The singleton keeps
 * the host list and a client cached per host, both replaced by later calls.
 */
package com.huawei.agconnect.crash.internal.backend;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.common.api.Client;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.exception.AGCNetworkException;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.agconnect.https.HttpsException;
import com.huawei.agconnect.https.HttpsKit;
import com.huawei.agconnect.https.HttpsResult;
import com.huawei.agconnect.https.Method;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.DeflaterSink;
import okio.Okio;

class CrashBackend {
    private static final JsonBodyAdapterFactory bodyAdapterFactory = new JsonBodyAdapterFactory();
    /**
     * Success and failure callbacks run on this one thread, so a retry for the next host is
     * started from it, one step at a time.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static CrashBackend instance = new CrashBackend();
    private OkHttpClient httpClient;
    private String httpClientCollectorUrl;
    /**
     * Replaced on every upload; uploadToCollector indexes into it, so upload must fill it first.
     */
    private List<String> collectorUrls = Collections.EMPTY_LIST;

    private CrashBackend() {
    }

    static CrashBackend getInstance() {
        return instance;
    }

    /**
     * The same completion source is passed down each retry, so the caller's task completes once,
     * with the outcome of the last host tried. Failures map to AGCNetworkException code 0 when the
     * exception carries no request, code 1 for other HTTP-layer errors, and AGCServerException
     * code 2 otherwise. With hosts [a, b], an unresolved a leads to b; if b is also unresolved,
     * position+1 equals 2, so the task fails with code 1.
     */
    private Task<Void> uploadToCollector(int position, Context context,
                                         CrashUploadRequest data, TaskCompletionSource<Void> tcs) {
        final String collectorUrl = collectorUrls.get(position);
        logRegion(collectorUrl, "drcn", "drru", "dra", "dre", "habackupde");
        HttpsKit httpsKit = new HttpsKit.Builder()
                .client(buildHttpClient(context, collectorUrl))
                .build();
        Method.Post<CrashUploadRequest> send = new Method.Post<>(data, bodyAdapterFactory);
        httpsKit.create(context)
                .execute(send)
                .addOnSuccessListener(executor, new OnSuccessListener<HttpsResult>() {
                    @Override
                    public void onSuccess(HttpsResult result) {
                        tcs.setResult(null);
                    }
                })
                .addOnFailureListener(executor, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception ex) {
                        AGCException exception;
                        if (ex instanceof HttpsException) {
                            if (!((HttpsException) ex).hasRequest()) {
                                tcs.setException(new AGCNetworkException(ex.getMessage(), 0));
                                return;
                            }
                            // try the next collector when the host cannot be resolved
                            if (((HttpsException) ex).getException() instanceof UnknownHostException
                                    && position + 1 < collectorUrls.size()) {
                                Logger.e("CrashBackend", "UnknownHostException:" + collectorUrl);
                                // The returned task is not needed here, since it is the one
                                // already handed to the caller.
                                uploadToCollector(position + 1, context, data, tcs);
                                return;
                            }
                            exception = new AGCNetworkException(ex.getMessage(), 1);
                            Logger.e("CrashBackend", "AGCNetworkException:" + collectorUrl);
                        } else {
                            exception = new AGCServerException(ex.getMessage(), 2);
                        }
                        tcs.setException(exception);
                    }
                });
        return tcs.getTask();
    }

    /**
     * Created on first use and reused while the collector stays the same. Interceptors run in list
     * order, so the URL is rewritten before the body is compressed.
     */
    private OkHttpClient buildHttpClient(Context context, String collectorUrl) {
        if (httpClient == null || !collectorUrl.equals(httpClientCollectorUrl)) {
            httpClientCollectorUrl = collectorUrl;
            List<Interceptor> interceptors = new ArrayList<>();
            interceptors.add(new UrlRewriteInterceptor(collectorUrl));
            interceptors.add(new ContentEncodingInterceptor());
            httpClient = Client.build(context, interceptors);
        }
        return httpClient;
    }

    /**
     * Each region text found in the URL is logged on its own, so one URL can log several regions
     * and an empty URL logs none.
     */
    private void logRegion(String collectorUrl, String... regions) {
        if (TextUtils.isEmpty(collectorUrl)) {
            return;
        }
        for (String region : regions) {
            if (collectorUrl.contains(region)) {
                Logger.d("CrashBackend", "upload data collector region is " + region);
            }
        }
    }

    private List<String> fetchCollectorUrls() {
        AGConnectInstance instance = AGConnectInstance.getInstance();
        AGConnectOptions options = instance.getOptions();

        // Route policies other than the four listed use this default key.
        String key = "service/analytics/collector_url";
        if (options.getRoutePolicy().equals(AGCRoutePolicy.CHINA)) {
            key = "service/analytics/collector_url_cn";
        } else if (options.getRoutePolicy().equals(AGCRoutePolicy.RUSSIA)) {
            key = "service/analytics/collector_url_ru";
        } else if (options.getRoutePolicy().equals(AGCRoutePolicy.GERMANY)) {
            key = "service/analytics/collector_url_de";
        } else if (options.getRoutePolicy().equals(AGCRoutePolicy.SINGAPORE)) {
            key = "service/analytics/collector_url_sg";
        }
        String urls = options.getString(key);
        if (TextUtils.isEmpty(urls)) {
            return Collections.emptyList();
        }
        // Entries are split on commas without trimming, so spaces around a comma stay part of the
        // host; the list returned is fixed-size.
        return Arrays.asList(urls.split(","));
    }

    /**
     * Wraps the body twice: DeflateRequestBody compresses on write, and BufferingRequestBody runs
     * that write at once, so the request sends the compressed bytes with their exact length
     * instead of an unknown one.
     */
    private static class ContentEncodingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request compressedRequest = request.newBuilder()
                    .header("Content-Encoding", "deflater")
                    .method(request.method(), buffer(deflate(request.body())))
                    .build();
            return chain.proceed(compressedRequest);
        }
    }

    private static RequestBody buffer(final RequestBody body) throws IOException {
        return new BufferingRequestBody(body);
    }

    private static RequestBody deflate(final RequestBody body) {
        return new DeflateRequestBody(body);
    }

    Task<Void> upload(Context context, CrashUploadRequest data) {
        collectorUrls = fetchCollectorUrls();
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        // A bad list fails the task right away, before any client is built or request sent.
        if (collectorUrls.isEmpty() || collectorUrls.size() > 10) {
            Logger.e("CrashBackend", "the collector_url is empty or large than 10,"
                    + " please check the json");
            tcs.setException(new IOException("the collector_url is empty or large than 10,"
                    + " please check the json"));
            return tcs.getTask();
        }
        return uploadToCollector(0, context, data, tcs);
    }

    /**
     * Holds the whole source body in memory from construction; writeTo sends a snapshot, so the
     * buffer is not drained and the body can be written more than once with the same length.
     */
    private static class BufferingRequestBody extends RequestBody {
        RequestBody body = null;
        Buffer buffer = null;

        BufferingRequestBody(RequestBody source) throws IOException {
            body = source;
            buffer = new Buffer();
            source.writeTo(buffer);
        }

        @Override
        public long contentLength() {
            return buffer.size();
        }

        @Override
        public MediaType contentType() {
            // Delegates to the wrapped body, which in this chain is the deflating body reporting
            // application/json.
            return body.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            sink.write(buffer.snapshot());
        }
    }

    private static class DeflateRequestBody extends RequestBody {
        private final RequestBody body;
        /**
         * A fresh Deflater per body, so compression state is not shared between requests.
         */
        private final Deflater deflater = new Deflater();

        public DeflateRequestBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/json");
        }

        @Override
        public long contentLength() {
            // -1 tells OkHttp the length is unknown until the compressed bytes exist, which is why
            // this body is buffered.
            return -1;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final BufferedSink deflatedSink = Okio.buffer(new DeflaterSink(sink, deflater));
            body.writeTo(deflatedSink);
            // Closing finishes the compressed stream; without it the final deflated bytes would
            // not reach the sink.
            deflatedSink.close();
        }
    }

    private static class UrlRewriteInterceptor implements Interceptor {
        private String collectorHost;

        UrlRewriteInterceptor(String collectorHost) {
            this.collectorHost = collectorHost;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            String hostUrl = request.url().scheme() + "://" + request.url().host();
            String collectorHostUrl = "https://" + collectorHost;
            String url = request.url().toString().replace(hostUrl, collectorHostUrl);
            request = request.newBuilder()
                    .url(url)
                    .build();
            return chain.proceed(request);
        }
    }
}
