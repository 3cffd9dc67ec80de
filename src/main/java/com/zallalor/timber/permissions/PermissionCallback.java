package com.zallalor.timber.permissions;

/**
 * The answer to one PermissionHelper.requestPermission call.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionRefused();
}
