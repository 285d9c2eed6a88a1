/*
 * Holds one width-by-height byte plane of a camera frame in two orientations, plus a derived
 * binary copy, and builds each lazily from another. rawBuffer and rotatedBuffer are exact
 * inverses, so a caller fills either array, sets its cached flag, and reads the other through its
 * method. No method here clears a flag, so reusing the object for a new frame needs them reset.
 */
package app.barcode.image;

public class FrameBuffers {

  public final byte[] buffer;
  public final byte[] binary;
  public final byte[] rotated;

  public boolean rawCached;
  public boolean binaryCached;
  public boolean rotatedCached;
  public boolean flippedCached;
  public final byte[] scratch;

  /**
   * Both start at zero and are read by every buffer method, so they must be assigned to match the
   * constructor's sizes before any buffer is requested.
   */
  public int width;
  public int height;

  public FrameBuffers(int width,int height) {
    buffer=new byte[width*height];
    binary=new byte[width*height];
    rotated=new byte[width*height];
    scratch=new byte[width*height];
  }

  public byte[] rotatedBuffer() {
    if (!rotatedCached) {
      rotatedCached=true;
      // Rotate the frame by a quarter turn into the rotated buffer
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          // Pixel (x, y) lands at row width-1-x, column y of an image height pixels wide; with
          // width 4 and height 2, (0, 0) goes to index 6 and (3, 1) to index 1.
          rotated[(width - x - 1) * height + y] = buffer[y * width + x];
        }
      }
    }
    return rotated;
  }

  public byte[] binaryBuffer() {
    if (!binaryCached) {
      binaryCached=true;
      imaging.core.frame.yuv.YuvTransform.flip(rawBuffer(), width, height, binary);
    }
    return binary;
  }

  public byte[] rawBuffer() {
    if (!rawCached) {
      rawCached=true;
      // Turn the rotated buffer back into the frame's orientation
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          buffer[(y + 1) * width - x - 1] = rotated[x * height + y];
        }
      }
    }
    return buffer;
  }
}
