/*
 * Splits request parameters into text fields and file uploads, each keyed by name.
 */
package com.baidu.aip.face.door.model;

import java.io.File;
import java.util.Map;

public interface RequestParams {
    Map<String, String> getStringParams();

    Map<String, File> getFileParams();
}
