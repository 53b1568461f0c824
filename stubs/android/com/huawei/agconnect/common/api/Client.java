// Stand-in for AppGallery Connect's HTTP client factory (library not served by any registry).
package com.huawei.agconnect.common.api;

import android.content.Context;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class Client {
    private static final OkHttpClient BASE = new OkHttpClient();

    /** A client running the interceptors in list order. */
    public static OkHttpClient build(Context context, List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = BASE.newBuilder();
        for (Interceptor i : interceptors) {
            builder.addInterceptor(i);
        }
        return builder.build();
    }
}
