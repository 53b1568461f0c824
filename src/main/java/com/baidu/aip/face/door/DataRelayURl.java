package com.baidu.aip.face.door;

/**
 * Reply of the relay lookup: status 1 with the URL set for this face group, 0 when none is set.
 */
public class DataRelayURl {
    private int status;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
