// Stand-in for the face SDK's camera permission callback.
package com.baidu.aip.face.camera;

/** Called when the camera cannot start because the CAMERA permission is missing. */
public interface PermissionCallback {
    /** @return true when the callee has asked the user for the permission */
    boolean onRequestPermission();
}
