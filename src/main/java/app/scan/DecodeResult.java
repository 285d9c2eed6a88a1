/*
 * Holds one decoded barcode: its format, text, raw bytes, bounding box and an info string. The
 * full constructor may swap the text for a re-decoded version when it contains non-ASCII
 * characters, and distanceFromCenter scores how far a box lies from the middle.
 */
package app.scan;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import qrcode.reader.detection.CodeFormat;

public class DecodeResult {
	public CodeFormat format;
	public String text, info;
	public byte[] rawBytes;
	public RectF bounds;

	public DecodeResult() {
	}

	public DecodeResult(Context context, CodeFormat format, String text, byte[] rawBytes, RectF bounds, String info, String url) {
		this.format = format;
		boolean nonAscii = false;
		// Only a char above U+007F triggers the recode check, and a null or empty text skips it.
		if (!TextUtils.isEmpty(text)) {
			for (int i = text.length() - 1; i >= 0; i--) {
				if (text.charAt(i) > '\u007f') {
					nonAscii = true;
					break;
				}
			}
		}
		if (nonAscii) {
			String recoded = null;
			// An unsupported charset name throws here and is ignored, so the original text is
			// kept.
			try {
				// "ST0001" texts name their charset in the seventh character; keep the re-decoded text if it has more Cyrillic
				if (text.startsWith("ST0001") && text.length() > 6) {
					String charset;
					switch (text.charAt(6)) {
						case '1':
							charset = "windows-1251";
							break;
						case '2':
							charset = "UTF-8";
							break;
						case '3':
							charset = "KOI8-R";
							break;
						default:
							charset = null;
							break;
					}
					if (charset != null) {
						// Each char becomes one ISO-8859-1 byte, which recovers the bytes, and
						// those bytes are then decoded with the named charset.
						String candidate = new String(text.getBytes(StandardCharsets.ISO_8859_1), charset);
						int count = CyrillicCounter.countCyrillic(candidate);
						// The candidate wins only if it has at least one Cyrillic letter and more
						// of them than the original text.
						if (count > 0 && count > CyrillicCounter.countCyrillic(text))
							recoded = candidate;
					}
				}
			} catch (Exception ignored) {
			}
			if (recoded != null)
				text = recoded;
		}
		this.text = text;
		this.rawBytes = rawBytes;
		this.bounds = bounds;
		this.info = info;
	}

	public static float distanceFromCenter(RectF r) {
		// Adds each edge's distance from 0.5, so coordinates are expected as fractions of the
		// frame; a centered box of 0.4, 0.4, 0.6, 0.6 scores 0.4.
		return Math.abs(r.left - 0.5f) + Math.abs(r.top - 0.5f) + Math.abs(r.right - 0.5f) + Math.abs(r.bottom - 0.5f);
	}
}
