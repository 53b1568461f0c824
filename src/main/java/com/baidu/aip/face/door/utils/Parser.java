package com.baidu.aip.face.door.utils;

import com.baidu.aip.face.door.exception.FaceError;

/**
 * Turns a face API reply into its result.
 */
public interface Parser<T> {
    T parse(String json) throws FaceError;
}
