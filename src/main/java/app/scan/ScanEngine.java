/*
 * Shared interface for closeable decoders that read frame buffers or bitmaps.
 */
package app.scan;

import app.barcode.image.FrameBuffers;

import java.io.Closeable;

public interface ScanEngine extends Closeable {
	DecodeResult decodeFrame(FrameBuffers fb);
	DecodeResult decodeBitmap(BitmapHolder bitmap);
}
