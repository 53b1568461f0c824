// Stand-in for AppGallery Connect's JSON body adapter (library not served by any registry).
package com.huawei.agconnect.https.adapter;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonBodyAdapterFactory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Gson gson = new Gson();

    /** The body as JSON, written with Gson. */
    public RequestBody toRequestBody(Object body) {
        return RequestBody.create(JSON, gson.toJson(body));
    }
}
