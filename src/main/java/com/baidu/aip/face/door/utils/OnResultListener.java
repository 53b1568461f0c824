package com.baidu.aip.face.door.utils;

import com.baidu.aip.face.door.exception.FaceError;

/**
 * Result of a face API call, delivered off the main thread.
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceError error);
}
