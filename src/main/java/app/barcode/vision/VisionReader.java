/*
 * Decodes barcodes with Mobile Vision BarcodeDetector instances and hands the work to a configured
 * fallback engine when detectorsUnavailable() is false. Each decode tries primaryDetector on the
 * plain frame, then secondaryDetector on that same frame and on the inverted one, stopping at the
 * first hit. Hits are mapped to CodeFormat, their text chosen per format, their bounds scaled to
 * the frame, and the one nearest the centre is kept. The fallback engine is created lazily from
 * the config's "fallback" object and is released with the detectors by close.
 */
package app.barcode.vision;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import app.barcode.image.FrameBuffers;
import app.barcode.image.MetadataEncoder;
import app.scan.BitmapHolder;
import app.scan.DecodeResult;
import app.scan.EngineFactory;
import app.scan.ScanEngine;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.EnumSet;

import org.json.JSONObject;

import qrcode.reader.detection.CodeFormat;

public class VisionReader implements ScanEngine {
  
  public final Context context;
  /**
   * Built from formatFlags.secondaryFlags and tried first; null when those flags are zero.
   */
  public BarcodeDetector primaryDetector;
  /**
   * Built from formatFlags.primaryFlags; it alone also gets the inverted frame, and it is null
   * when those flags are zero.
   */
  public BarcodeDetector secondaryDetector;
  /**
   * Stays null until loadFallback builds it from config; once set it is reused for every later
   * call.
   */
  public ScanEngine fallbackReader;
  /**
   * Left null by the format-set constructor, which means that instance can never load a fallback
   * engine.
   */
  public JSONObject config;

  public VisionReader(Context context, EnumSet<CodeFormat> formats) {
    this.context=context;
    FormatFlags formatFlags=new FormatFlags(formats);

    primaryDetector=createDetector(formatFlags.secondaryFlags,context);
    secondaryDetector=createDetector(formatFlags.primaryFlags,context);
  }

  public VisionReader(Context context,JSONObject config) {
    this.context=context;
    this.config=config;

    // Reads the format set from config through EngineFactory.parseFormats and keeps config so
    // loadFallback can find its "fallback" object.
    FormatFlags formatFlags=new FormatFlags(EngineFactory.parseFormats(config));
    primaryDetector=createDetector(formatFlags.secondaryFlags,context);
    secondaryDetector=createDetector(formatFlags.primaryFlags,context);
  }

  /**
   * A zero flag set means no format was requested for this detector, so none is built and
   * decodeWith skips that pass.
   */
  public static BarcodeDetector createDetector(int format, Context context) {
    if (format != 0) {
      BarcodeDetector.Builder builder = new BarcodeDetector.Builder(context);
      builder.setBarcodeFormats(format);
      return builder.build();
    }
    return null;
  }

  @Override
  public DecodeResult decodeBitmap(BitmapHolder bitmap) {
    // With both detectors null this check passes and decodeWith returns null, so the fallback is
    // never reached in that case.
    if (detectorsUnavailable()) {
      return decodeWith(new VisionFrameSource(bitmap));
    }
    if (loadFallback()) {
      return fallbackReader.decodeBitmap(bitmap);
    }
    return null;
  }

  @Override
  public DecodeResult decodeFrame(FrameBuffers buffers) {
    if (detectorsUnavailable()) {
      return decodeWith(new FrameAdapter(buffers));
    }
    if (loadFallback()) {
      return fallbackReader.decodeFrame(buffers);
    }
    return null;
  }

  @Override
  public void close() {
    if (primaryDetector != null) {
      primaryDetector.release();
    }
    if (secondaryDetector != null) {
      secondaryDetector.release();
    }
    if (fallbackReader!=null) {
      // The IOException is swallowed because this close() declares no checked exception.
      try {
        fallbackReader.close();
      } catch (IOException ignored) {};
    }
  }

  public final DecodeResult decodeWith(FrameSource frames) {
    Frame normalFrame = null;
    if (primaryDetector != null) {
      // The plain frame is built only when a detector needs it and is then reused by the secondary
      // pass, so createFrame runs at most once per call.
      normalFrame = frames.createFrame();
      DecodeResult result = detectBarcode(context,primaryDetector, normalFrame);
      if (result != null) {
        return result;
      }
    }
    if (secondaryDetector != null) {
      Frame compareFrame = normalFrame != null ? normalFrame : frames.createFrame();
      DecodeResult result = detectBarcode(context,secondaryDetector, compareFrame);
      if (result != null) {
        return result;
      }
      // The inverted frame is tried only by secondaryDetector and only after both plain passes
      // fail.
      Frame inverted = frames.createInvertedFrame();
      result = detectBarcode(context,secondaryDetector, inverted);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * True only when each detector is either null or isOperational() returns true; with both null it is
   * true.
   */
  public final boolean detectorsUnavailable() {
    return (primaryDetector == null || primaryDetector.isOperational()) &&
        (secondaryDetector == null || secondaryDetector.isOperational());
  }

  public static DecodeResult detectBarcode(Context context,BarcodeDetector detector, Frame frame) {
    // The frame size is read up front so corner points can later be scaled into fractions of it.
    int width = frame.getMetadata().getWidth();
    int height = frame.getMetadata().getHeight();
    SparseArray<Barcode> codes = null;
    try {
      // An IllegalArgumentException from detect is treated like an empty result, so decodeWith
      // moves on to its next pass.
      codes = detector.detect(frame);
    } catch (IllegalArgumentException e) {
    }
    if (codes == null || codes.size() == 0) {
      return null;
    }
    DecodeResult result = null;
    for (int i = 0; i < codes.size(); i++) {
      // Iterates by position and looks each barcode up by its key, so gaps between sparse keys do
      // not matter.
      Barcode barcode = codes.get(codes.keyAt(i));
      // Entries whose rawValue is "Unknown encoding" are dropped entirely.
      if ("Unknown encoding".equals(barcode.rawValue)) {
        continue;
      }
      CodeFormat format;
      // Maps single-bit format values onto CodeFormat; any other value, including combined bits,
      // becomes OTHER.
      switch (barcode.format) {
        case 1:
          format = CodeFormat.CODE_128;
          break;
        case 2:
          format = CodeFormat.CODE_39;
          break;
        case 4:
          format = CodeFormat.CODE_93;
          break;
        case 8:
          format = CodeFormat.CODABAR;
          break;
        case 16:
          format = CodeFormat.DATA_MATRIX;
          break;
        case 32:
          format = CodeFormat.EAN_13;
          break;
        case 64:
          format = CodeFormat.EAN_8;
          break;
        case 128:
          format = CodeFormat.ITF;
          break;
        case 256:
          format=CodeFormat.QR_CODE;
          break;
        case 512:
          format = CodeFormat.UPC_A;
          break;
        case 1024:
          format = CodeFormat.UPC_E;
          break;
        case 2048:
          format = CodeFormat.PDF_417;
          break;
        case 4096:
          format=CodeFormat.AZTEC;
          break;
        default:
          format = CodeFormat.OTHER;
          break;
      }
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      // Takes the axis-aligned box around all corner points, whatever order they come in.
      for (int p = 0; p < barcode.cornerPoints.length; p++) {
        Point point = barcode.cornerPoints[p];
        minX = Math.min(minX, point.x);
        maxX = Math.max(maxX, point.x);
        minY = Math.min(minY, point.y);
        maxY = Math.max(maxY, point.y);
      }
      Rect act = new Rect(minX, minY, maxX, maxY);
      // Bounds are scaled to 0..1 by the frame size: corners spanning x 100..300 and y 50..250 in
      // a 400x300 frame give (0.25, 0.167, 0.75, 0.833).
      RectF bounds = new RectF(act.left / (float) width, act.top / (float) height, act.right / (float) width, act.bottom / (float) height);

      String text;
      // QR, Aztec and Data Matrix keep rawValue unchanged.
      boolean preferNewFormat=format == CodeFormat.QR_CODE || format == CodeFormat.AZTEC || format == CodeFormat.DATA_MATRIX;
      if (preferNewFormat) {
        text=barcode.rawValue;
      }
      else if (format == CodeFormat.CODE_93) {
        String input = barcode.rawValue;
        int len = input.length();
        StringBuilder buf = new StringBuilder(len);
        // Full ASCII Code 93: 'a'..'d' start a two-character sequence; a broken sequence voids the text
        text = null;
        decode:
        {
          for (int c = 0; c < len; c++) {
            char cur = input.charAt(c);
            // Worked cases: "aM" gives char 13, "bF" gives ';', "bT" through "bZ" give char 127,
            // "cZ" gives ':' and "dH" gives 'h'; any character outside 'a'..'d' is copied through
            // unchanged.
            if ((cur>='a')&&(cur<='d')) {
              if (c < len - 1) {
                // The pre-increment consumes the second character of the pair so the loop resumes
                // after it.
                int next=input.charAt(++c);
                switch(cur) {
                  case 'a':
                    if ((next >='A')&&(next <='Z')) {
                      cur = (char) (next - 'A' + (char) 1);
                    }
                    else {
                      break decode;
                    }
                    break;
                  case 'b':
                    if ((next >='A')&&(next <='E')) {
                      cur = (char) (next - 'A' + (char) 27);
                    }
                    else if ((next >='F')&&(next <='J')) {
                      cur = (char) (next - 'F' + (char) ';');
                    }
                    else if ((next >='K')&&(next <='O')) {
                      cur = (char) (next - 'K' + (char) '[');
                    }
                    else if ((next >='P')&&(next <='S')) {
                      cur = (char) (next - 'P' + (char) '{');
                    }
                    else if ((next >='T')&&(next <='Z')) {
                      cur = (char) 127;
                    }
                    else {
                      break decode;
                    }
                    break;
                  case 'c':
                    if ((next >='A')&&(next <='O')) {
                      cur = (char) (next - 'A' + (char) '!');
                    }
                    else if (next == 'Z') {
                      cur = (char) ':';
                    }
                    else {
                      break decode;
                    }
                    break;
                  case 'd':
                    if ((next >='A')&&(next <='Z')) {
                      cur = (char) (next - 'A' + (char) 'a');
                    }
                    else {
                      break decode;
                    }
                    break;
                  default:
                    cur = 0;
                    break;
                }
                buf.append(cur);
              }
              else {
                // A shift letter as the last character leaves text null, just like an invalid
                // pair, and the barcode is then skipped.
                break decode;
              }
            }
            else {
              buf.append(cur);
            }
          }
          text=buf.toString();
        }
      }
      else {
        // Formats other than Code 128, and Code 128 when valueFormat is 7 (TEXT), use displayValue; other Code 128 reads use
        // rawValue.
        text= format != CodeFormat.CODE_128 || barcode.valueFormat == 7 ? barcode.displayValue : barcode.rawValue;
      }
      if (text != null) {
        // The raw bytes come from rawValue in the platform default charset, while the metadata compares displayValue
        // against rawBytes.
        DecodeResult current = new DecodeResult(context,format, text, barcode.rawValue.getBytes(), bounds, "androidVision",MetadataEncoder.encodeMetadata(barcode.displayValue, barcode.rawBytes, null));
        // Keeps the hit with the smallest distanceFromCenter; a tie keeps the earlier one, and a
        // single hit is returned as is.
        if (result == null || DecodeResult.distanceFromCenter(current.bounds) < DecodeResult.distanceFromCenter(result.bounds)) {
          result = current;
        }
      }
    }
    return result;
  }

  /**
   * Creates the fallback engine at most once from config's "fallback" object; if EngineFactory
   * returns null, creation is tried again on each later call. Returns whether a fallback engine is
   * now available.
   */
  public final boolean loadFallback() {
    if (fallbackReader==null) {
      JSONObject fallbackConfig;
      if ((config!=null)&&((fallbackConfig=config.optJSONObject("fallback"))!=null)) {
        fallbackReader=EngineFactory.createEngine(context,fallbackConfig);
      }
    }
    return fallbackReader!=null;
  }

}
