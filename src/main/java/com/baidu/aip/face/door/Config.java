/*
 * Holds static settings for the face SDK: API keys, app and license identifiers, the license file
 * name read by FaceDetector.init, and the isV3 switch.
 */
package com.baidu.aip.face.door;

public class Config {
    // 应用的appId和授权应用名称
    // 请修改应用包名并在IDL官网申请正式授权
    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String AppID = "YOUR_APP_ID";
    public static String licenseID = "YOUR_LICENSE_ID";
    public static String licenseFileName = "idl-license.face-android";
    public static boolean isV3 = true;
}
