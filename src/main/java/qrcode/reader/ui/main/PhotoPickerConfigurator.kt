package qrcode.reader.ui.main

import com.luck.picture.lib.PictureSelectionModel

/**
 * Configures the picture selector for single selection.
 */
internal object PhotoPickerConfigurator : (PictureSelectionModel) -> Unit {
    override fun invoke(model: PictureSelectionModel) {
        // Only the selection mode is changed on the given model.
        model.selectionMode(1)
    }
}
