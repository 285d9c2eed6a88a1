package qrcode.reader.repository.model

/**
 * One colour swatch of the custom QR code screen; isSelected marks the swatch currently chosen.
 */
data class ColorModel(
  var color: Int? = null,
  var isSelected: Boolean = false
)
