// Stand-in for Huawei Scan Kit's OnErrorCallback: told when the camera cannot be used.
package com.huawei.hms.hmsscankit;

public interface OnErrorCallback {
    void onError(int errorCode);
}
