/*
 * Opens a PictureSelector session to pick or capture one image or video. Every entry point ends in
 * the static openPicker, which resolves defaults marked by flag bits, picks camera or gallery and
 * media type, sets shared options and the lazily made ImageEngine, lets the caller's config adjust
 * the model, then starts it with a request code or a callback.
 */
package app.picker;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PictureSelectorUtils {

    public static final PictureSelectorUtils instance = new PictureSelectorUtils();

    private PictureSelectorUtils() {
    }

    /**
     * Opens the gallery for one picture; the answer comes to the activity's onActivityResult with
     * requestCode. config may change the defaults (selection mode, count...).
     */
    public void openPickerForActivity(Activity activity, int requestCode, Function1<? super PictureSelectionModel, Unit> config) {
        // Bit 64 sets minFileSize to 64 anyway; with no fragment or callback, the result reaches
        // only onActivityResult.
        openPicker(this, activity, null, requestCode, false, false, false, 64, null, config, 0);
    }

    /**
     * Opens the camera; the answer comes to onActivityResult with requestCode, or to callback when
     * requestCode is null. cropOptions: the crop settings of the library, not used by its callers.
     */
    public void openCameraForActivity(Activity activity, Fragment fragment, Integer requestCode, boolean isCompress, boolean isCrop, Object cropOptions, OnResultCallbackListener callback) {
        // The config lambda runs after the defaults, so its isCompress replaces the
        // isCompress(true) set in openPicker; isCamera stays true.
        openPicker(this, activity, fragment, requestCode, false, true, isCrop, 64, callback, model -> {
            model.isCompress(isCompress);
            return Unit.INSTANCE;
        }, 0);
    }

    public static void openPickerForActivity(PictureSelectorUtils pictureSelectorUtils, Activity activity, Integer num, OnResultCallbackListener onResultCallbackListener, Function1<? super PictureSelectionModel, Unit> function1, int flags) {
        // Bit 8 here drops the config.
        Function1<? super PictureSelectionModel, Unit> config = ((flags & 8) != 0) ? null : function1;
        Objects.requireNonNull(pictureSelectorUtils);
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Flags 88 is 8|16|64 in openPicker, giving a photo gallery with size 64; the listener is
        // not forwarded, so a result arrives only with a non-null num.
        openPicker(pictureSelectorUtils, activity, null, num, false, false, false, 0, null, config, 88);
    }

    // Bits set in flags mark parameters that fall back to their defaults.
    public static void openPicker(PictureSelectorUtils utils,
                                  Activity activity,
                                  Fragment fragment,
                                  Integer s,
                                  boolean isVideo,
                                  boolean isCamera,
                                  boolean isCrop,
                                  int minFileSize,
                                  OnResultCallbackListener callback,
                                  Function1<? super PictureSelectionModel, Unit> function1,
                                  int flags) {
        // Bit 8 forces photo, bit 16 gallery, bit 32 turns crop on, bit 64 sets minFileSize to 64,
        // bit 128 clears the callback and bit 256 the config; e.g. flags 88 (8+16+64) gives an
        // image gallery with size 64.
        boolean isVideos = ((flags & 8) != 0) ? false : isVideo;
        boolean isCam = ((flags & 16) != 0) ? false : isCamera;
        isCrop = ((flags & 32) != 0) ? true : isCrop;
        if ((flags & 64) != 0) {
            minFileSize = 64;
        }
        if ((flags & 128) != 0) {
            callback = null;
        }
        if ((flags & 256) != 0) {
            function1 = null;
        }
        Objects.requireNonNull(utils);
        PictureSelector picker;
        // The activity wins when both are given; with neither, the method returns without opening
        // anything.
        if (activity != null) {
            picker = PictureSelector.create(activity);
        } else if (fragment != null) {
            picker = PictureSelector.create(fragment);
        } else {
            return;
        }

        PictureSelectionModel model;
        if (isCam) {
            if (isVideos) {
                model = picker.openCamera(PictureMimeType.ofVideo());
            } else {
                model = picker.openCamera(PictureMimeType.ofImage());
            }
        } else if (isVideos) {
            model = picker.openGallery(PictureMimeType.ofVideo());
        } else {
            model = picker.openGallery(PictureMimeType.ofImage());
        }
        // Creates the shared ImageEngine once, re-checking under the class lock.
        if (ImageEngine.instance == null) {
            synchronized (ImageEngine.class) {
                if (ImageEngine.instance == null) {
                    ImageEngine.instance = new ImageEngine();
                }
                Unit unit = Unit.INSTANCE;
            }
        }

        // These defaults come before the config below, so a config can replace any of them, as
        // openCameraForActivity does for isCompress.
        model.imageEngine(ImageEngine.instance)
                .isCompress(true)
                .isCamera(false)
                .isPreviewImage(true)
                .isPreviewEggs(true)
                .selectionMode(PictureConfig.SINGLE)
                .isWeChatStyle(true);
        model.minimumCompressSize(minFileSize);
        model.isEnableCrop(isCrop);
        if (isCrop) {
            model.withAspectRatio(1, 1);
        }

        if (function1 != null) {
            Intrinsics.checkNotNullExpressionValue(model, "model");
            function1.invoke(model);
        }
        // A request code takes precedence over the callback; with neither, the model is configured
        // but never started.
        if (s != null) {
            model.forResult(s.intValue());
        } else if (callback != null) {
            model.forResult(callback);
        }
    }
}
