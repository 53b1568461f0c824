package com.baidu.aip.face.door;

import com.baidu.aip.face.door.utils.SoundPlayUtils;

/**
 * Tells the identification result with a sound; a pass also opens the door over MQTT.
 */
public class GfSpeekTip {
    private static final GfSpeekTip ourInstance = new GfSpeekTip();

    public static GfSpeekTip getInstance() {
        return ourInstance;
    }

    private GfSpeekTip() {
    }

    public void pass(String uid) {
        SoundPlayUtils.play(SoundPlayUtils.PASS);
        FaBuSSL.getInstance().go(uid, "pass");
    }

    public void zuobi(String uid) {
        SoundPlayUtils.play(SoundPlayUtils.ZUOBI);
    }
}
