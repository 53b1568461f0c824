/*
 * Holds the liveness score that FaceVerifyParser reads from a verification response.
 */
package com.baidu.aip.face.door.model;

public class FaceVerifyResult {
    private double livenss;

    public double getLivenss() {
        return livenss;
    }

    public void setLivenss(double livenss) {
        this.livenss = livenss;
    }
}
