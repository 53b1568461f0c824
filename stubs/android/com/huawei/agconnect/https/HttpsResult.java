// Stand-in for AppGallery Connect's HttpsResult (library not served by any registry).
package com.huawei.agconnect.https;

/** A 2xx reply; its caller reads nothing from it. */
public class HttpsResult {
}
