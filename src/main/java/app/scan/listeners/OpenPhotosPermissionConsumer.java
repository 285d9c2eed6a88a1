/*
 * RxPermissions result consumer that opens the image picker from MainScannerFragment only when the
 * permission is granted; a denial does nothing.
 */
package app.scan.listeners;

import java.util.Objects;

import app.picker.PictureSelectorUtils;
import io.reactivex.functions.Consumer;
import qrcode.reader.ui.main.MainScannerFragment;
import qrcode.reader.ui.main.MainScannerFragment$openPhotos$1;

public final class OpenPhotosPermissionConsumer<T> implements g_2 {
    public final MainScannerFragment fragment;

    public OpenPhotosPermissionConsumer(MainScannerFragment mainScannerFragment) {
        this.fragment = mainScannerFragment;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object o) {
        if (((com.tbruyelle.rxpermissions2.Permission) o).granted) {
            MainScannerFragment mainScannerFragment = this.fragment;
            // The fragment's photoRequestCode tags the picker request, and the picker call also
            // receives the fragment itself and MainScannerFragment$openPhotos$1 as its callback.
            int photoRequestCode = mainScannerFragment.photoRequestCode;
            PictureSelectorUtils pictureSelectorUtils = PictureSelectorUtils.instance;
            Integer valueOf = photoRequestCode;
            MainScannerFragment$openPhotos$1 callback = MainScannerFragment$openPhotos$1.INSTANCE;
            Objects.requireNonNull(pictureSelectorUtils);
            PictureSelectorUtils.openPicker$default(pictureSelectorUtils, null, mainScannerFragment, valueOf, false, false, false, 0, null, callback, 88);
        }
    }
}
