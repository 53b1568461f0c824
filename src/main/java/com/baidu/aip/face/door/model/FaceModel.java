package com.baidu.aip.face.door.model;

/**
 * Result of an identification. The liveness starts at 1: a reply that carries none (v3, or v2
 * without the cheat check) passes the liveness threshold, and only a measured value can fail it.
 */
public class FaceModel {
    private double score;
    private String groupID;
    private String userInfo;
    private String uid;
    private double livenss = 1.0;
    private long errorCode;
    private String errorInfo;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /**
     * The matched user's info; without a match, the error text, so the door shows why.
     */
    public String getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        return errorInfo == null ? "" : errorInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getLivenss() {
        return livenss;
    }

    public void setLivenss(double livenss) {
        this.livenss = livenss;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
