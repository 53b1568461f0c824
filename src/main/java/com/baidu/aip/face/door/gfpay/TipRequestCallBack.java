package com.baidu.aip.face.door.gfpay;

import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;

/**
 * The app's XHttp callback: a failure the caller doesn't handle is logged.
 */
public abstract class TipRequestCallBack<T> extends SimpleCallBack<T> {
    @Override
    public void onError(ApiException e) {
        GfLog.ins().e(e);
    }
}
