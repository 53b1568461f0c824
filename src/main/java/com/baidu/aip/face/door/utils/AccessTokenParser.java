/*
 * Turns a token response body into an AccessToken and keeps the raw text in it. A missing
 * access_token becomes an empty string and a missing expires_in becomes 0. A body that is not
 * valid JSON is logged and rethrown as FaceError 11000, with the JSONException as its cause.
 */
package com.baidu.aip.face.door.utils;

import com.baidu.aip.face.door.exception.FaceError;
import com.baidu.aip.face.door.gfpay.GfLog;
import com.baidu.aip.face.door.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParser implements Parser<AccessToken> {
    @Override
    public AccessToken parse(String result) throws FaceError {
        try {
            AccessToken at = new AccessToken();
            at.setJson(result);
            JSONObject json = new JSONObject(result);
            at.setAccessToken(json.optString("access_token"));
            at.setExpiresIn(json.optInt("expires_in"));
            return at;
        } catch (JSONException e) {
            GfLog.ins().e(result) ;
            e.printStackTrace();
            throw new FaceError(11000, "Json parse error", e);
        }
    }

}
