/*
 * Decodes barcodes from a camera frame or a bitmap by running up to three ZXing readers over
 * several views of the same image. Each reader is limited to one format list from FormatPartition.
 * decodeFrom tries the readers and views in a fixed order and returns the first hit, so earlier
 * stages take precedence. decodeWith turns a ZXing Result into a DecodeResult: it maps the format,
 * normalizes the corner points into a bounding rectangle and packs QR metadata into a string.
 */
package app.barcode.image;

import android.content.Context;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import app.scan.BitmapHolder;
import app.scan.DecodeResult;
import app.scan.ScanEngine;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import qrcode.reader.detection.CodeFormat;

public class ZxingScanner implements ScanEngine {
    public Context context;
    public MultiFormatReader primaryReader;
    public MultiFormatReader secondaryReader;
    public MultiFormatReader tertiaryReader;

    /**
     * A reader is left null when its format list is empty, and decodeFrom then skips that whole
     * stage.
     */
    public ZxingScanner(Context context, EnumSet<CodeFormat> formats) {
        this.context = context;
        FormatPartition split = new FormatPartition(formats);
        primaryReader = createReader(split.allFormats);
        secondaryReader = createReader(split.oneDFormats);
        tertiaryReader = createReader(split.twoDFormats);
    }

    @Override
    public DecodeResult decodeFrame(FrameBuffers buffers) {
        return decodeFrom(new ImageSourceAdapter(buffers));
    }

    @Override
    public DecodeResult decodeBitmap(BitmapHolder bitmap) {
        return decodeFrom(new BitmapSource(bitmap));
    }

    /**
     * The attempts run in this order: the primary reader on the original and inverted views, the
     * secondary on the original and rotated views, then the tertiary on the rotated and flipped
     * views. The inverted and flipped views pass mirrored as true so their bounds are mapped back.
     * Returns null when every attempt fails.
     */
    public final DecodeResult decodeFrom(ImageSource source) {
        DecodeResult result;
        // The original and rotated bitmaps are kept in locals, so a later stage reuses the one an
        // earlier stage built instead of creating a new one.
        BinaryBitmap _original = null;
        if (primaryReader != null) {
            _original = toBinaryBitmap(source.getOriginal());
            if ((result = decodeWith(context, primaryReader, _original, false)) != null)
                return result;
            if ((result = decodeWith(context, primaryReader, toBinaryBitmap(source.getInverted()), true)) != null)
                return result;
        }
        BinaryBitmap _rotated = null;
        if (secondaryReader != null) {
            // Built here only when there is no primary reader to have created it.
            if (_original == null)
                _original = toBinaryBitmap(source.getOriginal());
            if ((result = decodeWith(context, secondaryReader, _original, false)) != null)
                return result;
            _rotated = toBinaryBitmap(source.getRotated());
            if ((result = decodeWith(context, secondaryReader, _rotated, false)) != null)
                return result;
        }
        if (tertiaryReader != null) {
            // Needed only when there is no secondary reader; otherwise that stage's bitmap is
            // reused.
            if (_rotated == null)
                _rotated = toBinaryBitmap(source.getRotated());
            if ((result = decodeWith(context, tertiaryReader, _rotated, false)) != null)
                return result;
            if ((result = decodeWith(context, tertiaryReader, toBinaryBitmap(source.getFlipped()), true)) != null)
                return result;
        }
        return null;
    }

    @Override
    public void close() {

    }

    /**
     * Returns null for an empty list, which marks that stage as disabled. Otherwise the
     * POSSIBLE_FORMATS hint restricts the reader to the given formats.
     */
    public static MultiFormatReader createReader(List<BarcodeFormat> formats) {
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return reader;
    }

    public static BinaryBitmap toBinaryBitmap(LuminanceSource source) {
        return new BinaryBitmap(new HybridBinarizer(source));
    }

    /**
     * Any exception from decodeWithState, including the one ZXing throws when no code is found, is
     * swallowed and treated as no result. reset runs after every attempt, whether it succeeded or
     * not, so the next call on the shared reader starts fresh.
     */
    public static DecodeResult decodeWith(Context context, MultiFormatReader reader, BinaryBitmap source, boolean mirrored) {
        Result result = null;
        try {
            result = reader.decodeWithState(source);
        } catch (Exception ignored) {

        }
        reader.reset();
        if (result == null) {
            return null;
        }

        BarcodeFormat zxingFormat = result.getBarcodeFormat();
        CodeFormat format;
        // ZXing formats without a case here, such as MAXICODE or UPC_EAN_EXTENSION, map to
        // CodeFormat.OTHER.
        switch (zxingFormat) {
            case AZTEC:
                format = CodeFormat.AZTEC;
                break;
            case CODABAR:
                format = CodeFormat.CODABAR;
                break;
            case CODE_39:
                format = CodeFormat.CODE_39;
                break;
            case CODE_93:
                format = CodeFormat.CODE_93;
                break;
            case CODE_128:
                format = CodeFormat.CODE_128;
                break;
            case DATA_MATRIX:
                format = CodeFormat.DATA_MATRIX;
                break;
            case EAN_8:
                format = CodeFormat.EAN_8;
                break;
            case EAN_13:
                format = CodeFormat.EAN_13;
                break;
            case ITF:
                format = CodeFormat.ITF;
                break;
            case PDF_417:
                format = CodeFormat.PDF_417;
                break;
            case QR_CODE:
                format = CodeFormat.QR_CODE;
                break;
            case RSS_14:
                format = CodeFormat.RSS_14;
                break;
            case RSS_EXPANDED:
                format = CodeFormat.RSS_EXPANDED;
                break;
            case UPC_A:
                format = CodeFormat.UPC_A;
                break;
            case UPC_E:
                format = CodeFormat.UPC_E;
                break;
            default:
                format = CodeFormat.OTHER;
                break;
        }

        String text = result.getText();
        byte[] rawBytes = result.getRawBytes();

        // Compute normalized bounding rectangle
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        ResultPoint[] points = result.getResultPoints();
        // The minimums start at Integer.MAX_VALUE and the maximums at 0. If every point is null,
        // minX stays at MAX_VALUE and the bounds come out null.
        int minX = Integer.MAX_VALUE;
        int maxX = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = 0;
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            int px = Math.round(point.getX());
            int py = Math.round(point.getY());
            minX = Math.min(minX, px);
            maxX = Math.max(maxX, px);
            minY = Math.min(minY, py);
            maxY = Math.max(maxY, py);
        }
        RectF bounds;
        if (minX == Integer.MAX_VALUE) {
            bounds = null;
        } else {
            // Coordinates are divided by the size of the bitmap that was decoded, giving fractions
            // in 0..1. For example, a 640x480 source with points spanning x 160..480 and y
            // 120..360 gives 0.25, 0.75, 0.25 and 0.75.
            float left = (float) minX / sourceWidth;
            float right = (float) maxX / sourceWidth;
            float top = (float) minY / sourceHeight;
            float bottom = (float) maxY / sourceHeight;
            // The source was rotated; map the rectangle back to the original orientation.
            if (mirrored) {
                // For mirrored views the axes are swapped: left 0.1, right 0.3, top 0.2 and bottom
                // 0.6 become RectF(0.4, 0.1, 0.8, 0.3).
                bounds = new RectF(1f - bottom, left, 1f - top, right);
            } else {
                bounds = new RectF(left, top, right, bottom);
            }
        }

        // Stays empty unless the code is QR and ZXing supplied metadata. In that case the text,
        // the first byte segment if there is one, and the error correction level as a string (null
        // when absent) go to MetadataEncoder.
        String metaData = "";
        if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
            Map<ResultMetadataType, Object> md = result.getResultMetadata();
            if (md != null) {
                Object ecLevel = md.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                String _ecLevel = ecLevel != null ? ecLevel.toString() : null;
                String _s = result.getText();
                byte[] _b = null;
                Object byteSegments = result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
                if (byteSegments instanceof List) {
                    List<byte[]> byteSegmentList = (List<byte[]>) byteSegments;
                    if (!byteSegmentList.isEmpty())
                        _b = byteSegmentList.get(0);
                }
                metaData = MetadataEncoder.encodeMetadata(_s, _b, _ecLevel);
            }
        }

        return new DecodeResult(context, format, text, rawBytes, bounds, "Zxing", metaData);
    }
}
