/*
 * Builds a ScanEngine from a JSON profile, reads that profile's list of formats, and closes a list
 * of engines in one pass.
 */
package app.scan;

import android.content.Context;

import app.barcode.image.ZxingScanner;
import app.barcode.vision.VisionReader;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONObject;

import qrcode.reader.detection.CodeFormat;

public class EngineFactory {
	public static ScanEngine createEngine(Context context, JSONObject profile) {
		final String engine = profile.optString("engine");
		// The profile's "engine" value picks the class, and any other value, or a missing key,
		// returns null.
		if ("zxing".equals(engine))
			return new ZxingScanner(context, parseFormats(profile));
		else if ("android-vision".equals(engine))
			return new VisionReader(context, profile);
		return null;
	}

	public static void closeAll(ArrayList<ScanEngine> engines) {
		// Null entries are skipped and close errors are ignored, so every engine still gets
		// closed.
		for (Closeable x : engines) {
			if (x == null)
				continue;
			try {
				x.close();
			} catch (IOException ignored) {
			}
		}
		// The list is emptied afterwards, so closed engines are not used again.
		engines.clear();
	}

	public static EnumSet<CodeFormat> parseFormats(JSONObject profile) {
		EnumSet<CodeFormat> result = EnumSet.noneOf(CodeFormat.class);
		JSONArray formats = profile.optJSONArray("formats");
		for (int i = 0; i < formats.length(); i++)
			result.add(CodeFormat.valueOf(formats.optString(i)));
		return result;
	}
}
