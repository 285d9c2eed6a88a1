package app.barcode.image;

/**
 * Supplies the luminance sources used for decoding.
 */
public interface ImageSource {

  /**
   * Each call returns one view; BitmapSource builds a fresh luminance source every time.
   */
  com.google.zxing.LuminanceSource getOriginal();
  com.google.zxing.LuminanceSource getInverted();
  com.google.zxing.LuminanceSource getRotated();
  com.google.zxing.LuminanceSource getFlipped();

}
