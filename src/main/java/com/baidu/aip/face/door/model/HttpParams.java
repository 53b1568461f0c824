package com.baidu.aip.face.door.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a face API request: text fields and the picture, as a file or as BASE64 text.
 */
public class HttpParams implements RequestParams {
    private final Map<String, String> stringParams = new HashMap<>();
    private final Map<String, File> fileParams = new HashMap<>();

    public void putParam(String key, String value) {
        if (value != null) {
            stringParams.put(key, value);
        }
    }

    public void setImageFile(File image) {
        fileParams.put("image", image);
    }

    public void setBase64Img(String base64Img) {
        putParam("image", base64Img);
    }

    public void setGroupId(String groupId) {
        putParam("group_id", groupId);
    }

    public void setUid(String uid) {
        putParam("uid", uid);
    }

    public void setUserInfo(String userInfo) {
        putParam("user_info", userInfo);
    }

    /** v2 user update: replace the faces kept for the user. */
    public void setReplace() {
        putParam("action_type", "replace");
    }

    @Override
    public Map<String, String> getStringParams() {
        return stringParams;
    }

    @Override
    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
