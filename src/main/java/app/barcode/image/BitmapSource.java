package app.barcode.image;

import android.graphics.Bitmap;

import app.scan.BitmapHolder;

/**
 * getInverted and getFlipped cache their rotated bitmaps on the holder for reuse; getRotated and
 * getOriginal cache nothing here.
 */
public class BitmapSource implements ImageSource {
  public final BitmapHolder source;

  public BitmapSource(BitmapHolder source) {
    this.source=source;
  }

  /**
   * Copies every ARGB pixel with stride width, one int per pixel per call.
   */
  public static j.i.f.d toLuminance(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    return new j.i.f.h_2(width, height, pixels);
  }

  @Override
  public j.i.f.d getFlipped() {
    if (source.auxiliaryTwo==null) {
      source.auxiliaryTwo=BitmapHolder.rotate90(source.invert());
    }
    return toLuminance(source.auxiliaryTwo);
  }

  @Override
  public j.i.f.d getRotated() {
    return toLuminance(source.invert());
  }

  @Override
  public j.i.f.d getOriginal() {
    return toLuminance(source.source);
  }

  @Override
  public j.i.f.d getInverted() {
    if (source.auxiliary==null) {
      source.auxiliary=BitmapHolder.rotate90(source.source);
    }
    return toLuminance(source.auxiliary);
  }
  
}
