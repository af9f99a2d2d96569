/*
 * Callbacks that report, by request code, whether a permission request succeeded or failed.
 */
package com.norvonix.primary.perssion;

public interface PermissionCallBack {
    void permissionSuccess(int requestCode);

    void permisssionFailure(int requestCode);
}
