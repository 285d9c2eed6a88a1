/*
 * Wraps the bitmaps of one BitmapHolder in Vision Frame objects, using either the original bitmap
 * or its inverted copy.
 */
package app.barcode.vision;

import android.graphics.Bitmap;

import com.google.android.gms.vision.Frame;

import app.scan.BitmapHolder;

public class VisionFrameSource implements FrameSource {
	public final BitmapHolder source;

	public VisionFrameSource(BitmapHolder _source) {source = _source; }

	@Override
	public Frame createInvertedFrame() {
		Frame.Builder frameBuilder = new Frame.Builder();
		// invert() stores its result in the holder, so repeated calls reuse the same inverted
		// bitmap rather than rebuilding it.
		Bitmap bitmap = source.invert();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		frameBuilder.setBitmap(bitmap);
		return frameBuilder.build();
	}

	@Override
	public Frame createFrame() {
		Frame.Builder frameBuilder = new Frame.Builder();
		// The holder's own bitmap is passed to the frame directly.
		Bitmap bitmap = source.source;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		frameBuilder.setBitmap(bitmap);
		return frameBuilder.build();
	}
}
