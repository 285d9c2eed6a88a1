/*
 * Turns the byte planes of a FrameBuffers into Mobile Vision frames: createFrame wraps the raw
 * plane and createInvertedFrame the binary plane, both sized by the holder's width and height.
 */
package app.barcode.vision;

import app.barcode.image.FrameBuffers;

import com.google.android.gms.vision.Frame;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class FrameAdapter implements FrameSource {

  public final FrameBuffers source;

  public FrameAdapter(FrameBuffers source) {
    this.source=source;
  }

  public static Frame toFrame(byte[] data, int width, int height) {
    Frame.Builder builder = new Frame.Builder();
    // ByteBuffer.wrap shares the array rather than copying it, so later writes to the FrameBuffers
    // arrays show through in a frame already built.
    ByteBuffer buffer = ByteBuffer.wrap(data);
    if (buffer == null) {
      throw new IllegalArgumentException("Null image data supplied.");
    }
    if (buffer.capacity() < width * height) {
      throw new IllegalArgumentException("Invalid image data size.");
    }
    builder.setImageData(buffer, width, height, ImageFormat.NV21);
    return builder.build();
  }

  @Override
  public Frame createInvertedFrame() {
    return toFrame(source.binaryBuffer(), source.width, source.height);
  }

  @Override
  public Frame createFrame() {
    return toFrame(source.rawBuffer(), source.width, source.height);
  }

}
