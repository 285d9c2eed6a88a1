/*
 * Holds a source bitmap together with bitmaps derived from it, so each derived bitmap is built
 * once and then shared. invert() fills the inverted field on first use, and rotate90 is a static
 * helper that returns a new bitmap rotated by -90 degrees.
 */
package app.scan;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapHolder {
	public Bitmap source;
	public Bitmap inverted;
	public Bitmap auxiliary;
	public Bitmap auxiliaryTwo;

	public BitmapHolder(Bitmap _source) {
		source = _source;
	}

	public static Bitmap rotate90(Bitmap src) {
		Matrix matrix = new Matrix();
		matrix.postRotate(-90f);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	// Lazily builds a copy of the source with every pixel bit flipped
	public Bitmap invert() {
		if (inverted == null) {
			// The copy is made mutable and ARGB_8888 so that setPixels can write into it, and the
			// source bitmap is left unchanged.
			inverted = source.copy(Bitmap.Config.ARGB_8888, true);
			int width = inverted.getWidth();
			final int height = inverted.getHeight();
			int[] pix = new int[width * height];
			inverted.getPixels(pix, 0, width, 0, 0, width, height);
			for (int i = 0; i < pix.length; i++)
				pix[i] ^= 0xFFffFFff;
			inverted.setPixels(pix, 0, width, 0, 0, width, height);
		}

		return inverted;
	}
}
