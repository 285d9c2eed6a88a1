// Stand-in for Huawei Scan Kit's OnLightVisibleCallBack (not served by Maven Central): told when
// the scene becomes dark enough that the flashlight hint should show, and when it no longer is.
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
