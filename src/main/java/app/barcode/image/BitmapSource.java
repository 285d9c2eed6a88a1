/*
 * Gives the decoder ZXing luminance sources built from a BitmapHolder's bitmaps: the held bitmap,
 * the result of invert(), and quarter-turn rotations of each made by BitmapHolder.rotate90. The
 * two rotated bitmaps are built on first request and cached on the holder, so any later call
 * through any wrapper of the same holder reuses them.
 */
package app.barcode.image;

import android.graphics.Bitmap;

import app.scan.BitmapHolder;

public class BitmapSource implements ImageSource {
  public final BitmapHolder source;

  public BitmapSource(BitmapHolder source) {
    this.source=source;
  }

  public static com.google.zxing.LuminanceSource toLuminance(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    // Copies every ARGB pixel row by row with the stride equal to the width, so the array exactly
    // fits width*height.
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    return new com.google.zxing.RGBLuminanceSource(width, height, pixels);
  }

  @Override
  public com.google.zxing.LuminanceSource getFlipped() {
    if (source.auxiliaryTwo==null) {
      source.auxiliaryTwo=BitmapHolder.rotate90(source.invert());
    }
    return toLuminance(source.auxiliaryTwo);
  }

  @Override
  public com.google.zxing.LuminanceSource getRotated() {
    return toLuminance(source.invert());
  }

  @Override
  public com.google.zxing.LuminanceSource getOriginal() {
    return toLuminance(source.source);
  }

  @Override
  public com.google.zxing.LuminanceSource getInverted() {
    if (source.auxiliary==null) {
      source.auxiliary=BitmapHolder.rotate90(source.source);
    }
    return toLuminance(source.auxiliary);
  }
  
}
