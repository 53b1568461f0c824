// Stand-in for XHttp2's XHttp request factory (HTTP library, not served by any registry).
package com.xuexiang.xhttp2;

import com.xuexiang.xhttp2.request.GetRequest;

public class XHttp {
    /** A GET of url: absolute, or relative to XHttpSDK.setBaseUrl. */
    public static GetRequest get(String url) {
        return new GetRequest(url, XHttpSDK.baseUrl);
    }
}
