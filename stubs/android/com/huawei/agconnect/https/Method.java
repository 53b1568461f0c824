// Stand-in for AppGallery Connect's HTTPS request methods (library not served by any registry).
package com.huawei.agconnect.https;

import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;

public class Method {
    /** A POST of body, turned into a request body by the adapter factory. */
    public static class Post<T> {
        final T body;
        final JsonBodyAdapterFactory adapter;

        public Post(T body, JsonBodyAdapterFactory adapter) {
            this.body = body;
            this.adapter = adapter;
        }
    }
}
