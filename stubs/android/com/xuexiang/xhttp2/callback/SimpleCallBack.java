// Stand-in for XHttp2's SimpleCallBack (HTTP library, not served by any registry).
package com.xuexiang.xhttp2.callback;

import com.xuexiang.xhttp2.exception.ApiException;

/** T, the type of the reply's "data", is read from the subclass's type argument. */
public abstract class SimpleCallBack<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(ApiException e);
}
