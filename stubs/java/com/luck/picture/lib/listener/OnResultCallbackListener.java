// Stand-in for PictureSelector (not on a served registry): the result of a picker started without a
// request code.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
