// Stand-in for Huawei Scan Kit's OnResultCallback: receives the codes found in a camera frame.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
