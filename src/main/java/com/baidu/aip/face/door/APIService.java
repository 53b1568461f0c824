/*
 * Builds requests for Baidu face REST endpoints and a device-auth endpoint, then hands each one to
 * the HttpUtil singleton together with a parser and the caller's OnResultListener, which receives
 * the result or a FaceError. One shared instance holds the group id and access token set through
 * the setters. Every face call appends the token to its URL, and reg, identify and initGfAuth also
 * send the group id, so both should be set before those calls. Config.isV3 chooses between v3
 * endpoints that take a base64 image and v2 endpoints that upload the file. readFile loads the
 * whole image into memory for that encoding.
 */
package com.baidu.aip.face.door;

import android.util.Base64;
import android.util.Log;

import com.baidu.aip.GfConfig;
import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.model.AccessToken;
import com.baidu.aip.face.door.model.FaceModel;
import com.baidu.aip.face.door.model.FaceVerifyResult;
import com.baidu.aip.face.door.model.HttpParams;
import com.baidu.aip.face.door.model.RegParams;
import com.baidu.aip.face.door.utils.FaceVerifyParser;
import com.baidu.aip.face.door.utils.HttpUtil;
import com.baidu.aip.face.door.utils.OnResultListener;
import com.baidu.aip.face.door.utils.RegResultParser;
import com.baidu.aip.face.door.utils.VerifyParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * HTTP POST 访问百度 API
 *
 */
public class APIService {

    private static final String TAG = "APIService";
    private static final String BASE_URL = "https://aip.baidubce.com";
    private static final String ACCESS_TOKEN_URL = BASE_URL + "/oauth/2.0/token?";
    private static final String VERIFY_URL = BASE_URL + "/rest/2.0/face/v2/faceverify";
    private static final String GF_JIANQUAN_URL = "https://gfauth.example/verymemberface/";

    private static final String REG_URL_V3 = BASE_URL + "/rest/2.0/face/v3/faceset/user/add";
    private static final String REG_URL = BASE_URL + "/rest/2.0/face/v2/faceset/user/add";
    private static final String REG_REPLACE_URL = BASE_URL + "/rest/2.0/face/v2/faceset/user/update"; //2.0 人脸注册
    private static final String IDENTIFY_URL_V3 = BASE_URL + "/rest/2.0/face/v3/search";
    private static final String IDENTIFY_URL = BASE_URL + "/rest/2.0/face/v2/identify";

    private String groupId;

    private String accessToken;

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile APIService instance = null;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static APIService getInstance() {
        if (instance == null) {
            synchronized (APIService.class) {
                if (instance == null) {
                    instance = new APIService();
                }
            }
        }
        return instance;
    }

    private APIService() {
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Sends an OAuth client-credentials form body. The resulting token goes only to the listener
     * and is not stored here, so setAccessToken must be called with it before the face calls.
     */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, String ak, String sk) {
        String msg = "client_id=" + ak + "&client_secret=" + sk + "&grant_type=client_credentials";
        HttpUtil.getInstance().getAccessToken(listener, ACCESS_TOKEN_URL, msg);
    }

    /**
     * 活体识别
     */
    public void verify(OnResultListener<FaceVerifyResult> listener, File image) {
        HttpParams params = new HttpParams();
        params.setImageFile(image);
        // Asks the v2 verify endpoint to return the liveness field for the uploaded image.
        params.putParam("face_fields", "faceliveness");
        FaceVerifyParser parser = new FaceVerifyParser();
        String url = urlAppendCommonParams(VERIFY_URL);
        HttpUtil.getInstance().post(url, params, parser, listener);
    }

    /**
     * 注册  人脸校验  + 人脸注册
     */
    public void reg(OnResultListener listener, File image, String uid, String userinfor) {
        HttpParams params = new HttpParams();
        // With Config.isV3 false this v2 update URL is kept and paired with setReplace below, so a
        // registration for an existing uid goes through the update endpoint.
        String url = urlAppendCommonParams(REG_REPLACE_URL);

        if (Config.isV3) {
            url = urlAppendCommonParams(REG_URL_V3);//新接口的3.0
            params.setGroupId(groupId);
            params.putParam("user_id", uid);
            params.putParam("image_type", "BASE64");
            params.setUserInfo(userinfor);
            String image_64 = "";
            try {
                byte[] bytes = readFile(image);
                // NO_WRAP keeps the base64 text on one line with no line breaks inside the request
                // value.
                image_64 = new String(Base64.encode(bytes, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                // If the image can't be read, the listener gets FaceError code -1 and no request
                // is sent.
                listener.onError(new FaceError(-1, "can't read the picture", e));
                return;
            }

            params.setBase64Img(image_64);
        } else {
            //旧接口的2.0
            params.setGroupId(groupId);
            params.setUid(uid);
            params.setUserInfo(userinfor);
            params.setImageFile(image);
            params.setReplace();
        }
        RegResultParser parser = new RegResultParser();
        HttpUtil.getInstance().post(url, params, parser, listener);
    }

    /**
     * 识别
     */
    public void identify(OnResultListener<FaceModel> listener, File image) {
        if (Config.isV3) {
            //新接口的3.0
            RegParams params = new RegParams();
            String image_64 = "";
            try {
                byte[] bytes = readFile(image);
                image_64 = new String(Base64.encode(bytes, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(new FaceError(-1, "can't read the picture", e));
                return;
            }
            params.setImgType("BASE64");
            params.setBase64Img(image_64);
            params.setGroupIdList(groupId);
            // When isCheckZuoBi() is true, v3 asks the server for HIGH liveness and quality
            // control, while the v2 branch only requests the liveness field in the response.
            if (GfConfig.getInstance().isCheckZuoBi()) {
                params.setLivenessControl("HIGH");
                params.setQualityControl("HIGH");
            }
            VerifyParser parser = new VerifyParser();
            String url = urlAppendCommonParams(IDENTIFY_URL_V3);
            HttpUtil.getInstance().post(url, params, parser, listener);
        } else {
            //旧接口的2.0
            HttpParams params = new HttpParams();
            if (GfConfig.getInstance().isCheckZuoBi()) {
                params.putParam("ext_fields", "faceliveness");
            }
            params.setGroupId(groupId);
            params.setImageFile(image);
            VerifyParser parser = new VerifyParser();
            String url = urlAppendCommonParams(IDENTIFY_URL);
            HttpUtil.getInstance().post(url, params, parser, listener);
        }
    }

    /**
     * Appends the token as the only query parameter, e.g. ".../v3/search" becomes
     * ".../v3/search?access_token=" followed by the stored token.
     */
    private String urlAppendCommonParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.append("?access_token=").append(accessToken);
        return sb.toString();
    }

    /**
     * 设备鉴权
     */
    public void initGfAuth(OnResultListener<AccessToken> listener, String mac, String cardNo, String code) {
        StringBuilder stringBuilder = new StringBuilder();
        // Form body for the device-auth request: card number, code, MAC, the stored group id and
        // the device id from the GroupID singleton.
        stringBuilder.append("kahao=").append(cardNo).append("&code=").append(code).append("&mac=").append(mac)
                .append("&groupid=").append(groupId).append("&devid=").append(GroupID.getInstance().getFaceDevID());
        // Logs only the MAC and group id, not the card number or code.
        Log.d(TAG, "gfmsg:mac=" + mac + "&groupid=" + groupId);
        String msg = stringBuilder.toString();
        HttpUtil.getInstance().getGfJianQuan(listener, GF_JIANQUAN_URL, msg);
    }

    public static byte[] readFile(String filename) throws IOException {
        return readFile(new File(filename));
    }

    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlen = f.length();
            // The cast detects files too large for one array; a length of 2147483648 casts to
            // -2147483648, the values differ, and IOException is thrown.
            int len = (int) longlen;
            if (len != longlen)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[len];
            // readFully fills the whole array or throws, so a file that shrinks while it is being
            // read fails instead of returning short data.
            f.readFully(data);
            return data;
        } finally {
            // Runs on success and on every exception, so the file handle is always released.
            f.close();
        }
    }
}
