/*
 * Renders text as a barcode bitmap that is size pixels wide. QR content is encoded with qrcodegen
 * as a single segment whose mode depends on the text, with the error correction level and byte
 * charset read from an optional JSON string. Other formats go through ZXing's MultiFormatWriter,
 * which falls back to QR if it rejects the content. The module matrix is then cropped to its set
 * modules, given a quiet zone and drawn scaled.
 */
package app.codec.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.barcode.image.MetadataHolder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import io.nayuki.qrcodegen.QrCode;
import io.nayuki.qrcodegen.QrSegment;
import io.nayuki.qrcodegen.QrSegmentAdvanced;

public class QrEncoder {
    public static Bitmap encodeBitmap(String content, BarcodeFormat format, String infoJson, int size) {
        BitMatrix matrix = null;
        BarcodeFormat realFormat = format;
        MetadataHolder metadata = new MetadataHolder();
        // A parse error or an unusable charset name is swallowed and keeps any fields set before
        // it, so the ec value can still apply when the c value fails.
        try {
            if (!TextUtils.isEmpty(infoJson)) {
                JSONObject jsonObject = new JSONObject(infoJson);
                metadata.engine = jsonObject.optString("ec");
                metadata.charset = Charset.forName(jsonObject.optString("c"));
            }
        } catch (Exception ignored) {

        }
        if (format == BarcodeFormat.QR_CODE) {
            List<QrSegment> segments = Collections.emptyList();
            // Empty content gives an empty segment list. Otherwise the first mode that accepts the
            // whole text wins, in this order: numeric, alphanumeric, Kanji, then bytes in the
            // requested charset or UTF-8.
            if ("".equals(content)) {
                // Leave segments empty
            } else if (QrSegment.isNumeric(content)) {
                segments = Collections.singletonList(QrSegment.makeNumeric(content));
            } else if (QrSegment.isAlphanumeric(content)) {
                segments = Collections.singletonList(QrSegment.makeAlphanumeric(content));
            } else if (QrSegmentAdvanced.isEncodableAsKanji(content)) {
                segments = Collections.singletonList(QrSegmentAdvanced.makeKanji(content));
            } else {
                byte[] chars = content.getBytes(metadata.charset != null ? metadata.charset :StandardCharsets.UTF_8 );
                segments = Collections.singletonList(QrSegment.makeBytes(chars));
            }
            // Any letter other than M, H or Q, or no letter at all, leaves the level at LOW.
            QrCode.Ecc ecc = QrCode.Ecc.LOW;
            if (metadata.engine != null) {
                switch (metadata.engine) {
                    case "M":
                        ecc = QrCode.Ecc.MEDIUM;
                        break;
                    case "H":
                        ecc = QrCode.Ecc.HIGH;
                        break;
                    case "Q":
                        ecc = QrCode.Ecc.QUARTILE;
                        break;
                }
            }
            // The smallest version that fits, then the highest error correction that still fits it
            QrCode code = QrCode.encodeSegments(segments, ecc, 1, 40, -1, true);
            int dimension = code.size;
            matrix = new BitMatrix(dimension, dimension);
            for (int y = 0; y < code.size; y++) {
                for (int x = 0; x < code.size; x++) {
                    if (x >= 0 && x < code.size && y >= 0 && y < code.size && code.getModule(x, y)) matrix.set(x, y);
                }
            }

        } else {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            Map<EncodeHintType, Object> hints = new ArrayMap<>();
            // Every format except AZTEC gets a UTF-8 charset hint. Size 0 and margin 0 leave the
            // matrix at its minimal size, since the quiet zone is added below.
            if (format != BarcodeFormat.AZTEC) {
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            }
            hints.put(EncodeHintType.MARGIN, "0");
            try {
                matrix = multiFormatWriter.encode(content, format, 0, 0, hints);
            } catch (WriterException e) {
                // The retry uses the same content and hints as QR, and realFormat records the
                // switch so the height rule treats the result as a 2D code.
                realFormat = BarcodeFormat.QR_CODE;
                try {
                    matrix = multiFormatWriter.encode(content, realFormat, 0, 0, hints);
                } catch (WriterException error) {
                    error.printStackTrace();
                }
            }
        }

        int outputHeight = matrix.getHeight();
        int outputWidth = matrix.getWidth();
        // Finds the bounding box of the set modules. The edges start inverted, so the first set
        // module sets all four.
        int left = outputWidth, top = outputHeight, right = 0, bottom = 0;
        for (int y = 0; y < outputHeight; y++) {
            for (int x = 0; x < outputWidth; x++) {
                if (matrix.get(x, y)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }

        int codeHeight = bottom - top + 1;
        float codeWidth = right - left + 1;

        // Quiet zone of 1/16 of the code width on each side
        float quietZoneWidth = codeWidth / 16.0f;
        // Modules plus two quiet zones fill the full width. For example, a 21-module QR has quiet
        // zones of 1.3125 modules, and at size 1024 each module is 1024 / 23.625 ≈ 43.34 pixels
        // wide.
        float actualPixelWidth = size / (codeWidth + quietZoneWidth * 2.0f);

        // 1D barcodes get a fixed height, other codes keep their aspect ratio.
        int bitmapHeight;
        switch (realFormat) {
            case UPC_A:
            case UPC_E:
            case EAN_8:
            case EAN_13:
            case CODE_39:
            case CODE_93:
            case CODE_128:
            case ITF:
            case CODABAR:
            case RSS_14:
            case RSS_EXPANDED:
            case UPC_EAN_EXTENSION:
                // Linear formats get a fixed height of about 43 percent of size by integer
                // arithmetic, for example 440 at size 1024.
                bitmapHeight = size * 440 / 1024;
                break;
            default: {
                float paddingHeightF = 2.0f * actualPixelWidth * quietZoneWidth;
                // Scales the code area by its height-to-width ratio and adds the pixel quiet zone
                // above and below. For the 21x21 QR above the padding is about 113.78 pixels and
                // the height rounds back to 1024.
                bitmapHeight = Math.round((size - paddingHeightF) * codeHeight / codeWidth + paddingHeightF);
                break;
            }
        }

        // The vertical quiet zone has the same pixel size as the horizontal one, and the remaining
        // height is split evenly among the code rows.
        float actualPixelHeight = (bitmapHeight - quietZoneWidth * 2.0f * actualPixelWidth) / codeHeight;
        Bitmap content_bm = Bitmap.createBitmap(size, bitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(content_bm);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), paint);
        paint.setColor(Color.BLACK);
        canvas.scale(actualPixelWidth, actualPixelHeight);
        // The translation is in scaled module units. x shifts by the quiet zone minus left. y
        // turns the pixel quiet zone into row units by dividing by actualPixelHeight, so module
        // (left, top) lands just inside both quiet zones.
        canvas.translate(quietZoneWidth - left, actualPixelWidth * quietZoneWidth / actualPixelHeight - top);
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if (matrix.get(x, y)) {
                    canvas.drawRect(x, y, x + 1, y + 1, paint);
                }
            }
        }
        return content_bm;
    }

}
