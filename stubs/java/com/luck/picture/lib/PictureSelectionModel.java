// Stand-in for PictureSelector (not on a served registry): the picker's options, then its start.
package com.luck.picture.lib;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

public final class PictureSelectionModel {
    private final PictureSelector selector;
    private final int chooseMode;
    private final boolean camera;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    ImageEngine imageEngine;
    boolean compress;
    boolean enableCrop;
    int minimumCompressSize;
    int aspectRatioX;
    int aspectRatioY;

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    /**
     * Only stored: buildIntent reads neither this flag nor the crop or size settings, so nothing
     * is compressed or cropped here, unlike the library, which compresses the picked pictures when
     * this is set and opens a cropper when crop is enabled.
     */
    public PictureSelectionModel isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** whether the gallery shows a camera tile; the system picker has its own */
    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    /** the system picker previews by itself */
    public PictureSelectionModel isPreviewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel isPreviewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        this.selectionMode = mode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        this.maxSelectNum = max;
        return this;
    }

    /** the look of the library's own gallery; the system picker has its own */
    public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSize = kb;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean crop) {
        this.enableCrop = crop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    Intent buildIntent() {
        if (camera) {
            return new Intent(chooseMode == PictureMimeType.ofVideo() ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(PictureMimeType.mimeOf(chooseMode));
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Unlike the library's own gallery, which stops the selection at maxSelectNum, the system
        // picker gets no cap: maxSelectNum only decides whether more than one item may be picked.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1);
        return intent;
    }

    /** The answer comes to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        if (selector.activity != null) {
            selector.activity.startActivityForResult(buildIntent(), requestCode);
        } else {
            selector.fragment.startActivityForResult(buildIntent(), requestCode);
        }
    }

    /** The answer comes to the listener. */
    public void forResult(final OnResultCallbackListener listener) {
        ComponentActivity activity = (ComponentActivity) (selector.activity != null ? selector.activity : selector.fragment.requireActivity());
        activity.getActivityResultRegistry()
                .register("picture_selector_" + System.nanoTime(), new ActivityResultContracts.StartActivityForResult(), result -> {
                    List items = PictureSelector.obtainMultipleResult(result.getData());
                    if (listener == null) {
                        return;
                    }
                    if (result.getResultCode() == android.app.Activity.RESULT_OK && !items.isEmpty()) {
                        listener.onResult(items);
                    } else {
                        listener.onCancel();
                    }
                })
                .launch(buildIntent());
    }
}
