// Stand-in for AppGallery Connect's AGCRoutePolicy, the data region (library not served).
package com.huawei.agconnect;

public enum AGCRoutePolicy {
    CHINA, RUSSIA, GERMANY, SINGAPORE, UNKNOWN
}
