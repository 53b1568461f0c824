package com.baidu.aip.face.door.model;

/**
 * Parameters of a v3 search: the picture as BASE64 text, the groups to search and the controls.
 */
public class RegParams extends HttpParams {

    public void setImgType(String imageType) {
        putParam("image_type", imageType);
    }

    public void setGroupIdList(String groupIdList) {
        putParam("group_id_list", groupIdList);
    }

    public void setLivenessControl(String livenessControl) {
        putParam("liveness_control", livenessControl);
    }

    public void setQualityControl(String qualityControl) {
        putParam("quality_control", qualityControl);
    }
}
