/*
 * Plain holder of one identification record: the matched uid, the person's name and an int
 * checkLive value, set through setters and read back when the record is sent.
 */
package com.baidu.aip.face.door;

/**
 * An identification record to send to the relay and attendance URLs.
 */
public class MsgDoRelay {
    private String uid;
    private String name;
    /**
     * Stays 0 until setCheckLive is called.
     */
    private int checkLive;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCheckLive() {
        return checkLive;
    }

    public void setCheckLive(int checkLive) {
        this.checkLive = checkLive;
    }
}
