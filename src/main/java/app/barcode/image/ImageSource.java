package app.barcode.image;

/**
 * Supplies the luminance sources used for decoding.
 */
public interface ImageSource {

  /**
   * Each call returns one view; BitmapSource builds a fresh luminance source every time.
   */
  j.i.f.d getOriginal();
  j.i.f.d getInverted();
  j.i.f.d getRotated();
  j.i.f.d getFlipped();

}
