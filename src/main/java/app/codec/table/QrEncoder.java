package app.codec.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.zxingcore.BarcodeFormat;
import com.google.zxingcore.EncodeHintType;
import com.google.zxingcore.MultiFormatWriter;
import com.google.zxingcore.WriterException;
import com.google.zxingcore.common.BitMatrix;

import app.barcode.image.MetadataHolder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import qrcode.reader.encode.DataTooLongException;
import qrcode.reader.encode.QrCode;
import qrcode.reader.encode.QrSegment;

public class QrEncoder {
    /**
     * Builds a size-wide RGB_565 bitmap. QR is encoded here with the smallest fitting version;
     * other formats go through MultiFormatWriter.
     */
    public static Bitmap encodeBitmap(String content, BarcodeFormat format, String infoJson, int size) {
        BitMatrix matrix = null;
        BarcodeFormat realFormat = format;
        MetadataHolder metadata = new MetadataHolder();
        // Reads "ec" (error correction) and "c" (charset). An unknown charset throws and is
        // swallowed, but "ec" has already been stored.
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
            // Empty content yields no segments, which fits in version 1.
            if ("".equals(content)) {
                // Leave segments empty
            } else if (QrSegment.NUMERIC_REGEX.matcher(content).matches()) {
                Objects.requireNonNull(content);
                if (!QrSegment.NUMERIC_REGEX.matcher(content).matches())
                    throw new IllegalArgumentException("String contains non-numeric characters");
                BitBuffer bb = new BitBuffer();
                for (int i = 0; i < content.length(); ) {  // Consume up to 3 digits per iteration
                    int n = Math.min(content.length() - i, 3);
                    // Groups of 3, 2 and 1 digits take 10, 7 and 4 bits. For example, "12345"
                    // becomes 123 in 10 bits plus 45 in 7 bits.
                    bb.appendBits(Integer.parseInt(content.substring(i, i += n)), n * 3 + 1);
                }
                segments = Collections.singletonList(new QrSegment(QrSegment.Mode.NUMERIC, content.length(), bb));
            } else if (QrSegment.ALPHANUMERIC_REGEX.matcher(content).matches()) {
                Objects.requireNonNull(content);
                if (!QrSegment.ALPHANUMERIC_REGEX.matcher(content).matches())
                    throw new IllegalArgumentException("String contains unencodable characters in alphanumeric mode");
                BitBuffer bb = new BitBuffer();
                int i;
                for (i = 0; i <= content.length() - 2; i += 2) {  // Process groups of 2
                    // A pair is encoded as first*45 + second in 11 bits. For example, "AB" gives
                    // 10*45 + 11 = 461.
                    int temp = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".indexOf(content.charAt(i)) * 45;
                    temp += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".indexOf(content.charAt(i + 1));
                    bb.appendBits(temp, 11);
                }
                if (i < content.length())  // 1 character remaining
                    bb.appendBits("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".indexOf(content.charAt(i)), 6);
                segments = Collections.singletonList(new QrSegment(QrSegment.Mode.ALPHANUMERIC, content.length(), bb));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && content.chars().allMatch(KanjiPredicate.INSTANCE)) {
                BitBuffer bb = new BitBuffer();
                content.chars().forEachOrdered(new KanjiBitWriter(bb));
                segments = Collections.singletonList(new QrSegment(QrSegment.Mode.KANJI, content.length(), bb));
            } else {
                byte[] chars = content.getBytes(metadata.charset != null ? metadata.charset :StandardCharsets.UTF_8 );
                Objects.requireNonNull(chars);
                BitBuffer bb = new BitBuffer();
                for (byte b : chars)
                    bb.appendBits(b & 0xFF, 8);
                // The count is bytes in the chosen charset, not String chars.
                segments = Collections.singletonList(new QrSegment(QrSegment.Mode.BYTE, chars.length, bb));
            }
            QrCode.Ecc ecc = QrCode.Ecc.LOW;
            if (metadata.engine != null) {
                // "L" and any unrecognized value keep LOW.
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
            // Find the minimal version number to use
            Objects.requireNonNull(segments);
            Objects.requireNonNull(ecc);
            int version, dataUsedBits;
            for (version = 1; ; version++) {  // Increment version number while still too small
                int dataCapacityBits = QrCode.getNumDataCodewords(version, ecc) * 8;  // Number of data bits available

                long temp = 0L;
                dataUsedBits = 0;
                for (QrSegment seg : segments) {
                    Objects.requireNonNull(seg);
                    int _temp = seg.mode.numCharCountBits(version);
                    // The character count must fit the mode's count field for this version.
                    if (seg.numChars >= (1 << _temp)) {
                        // The segment's length doesn't fit the field's bit width
                        dataUsedBits = -1;
                        break;
                    }
                    // Each segment costs 4 mode bits, plus count bits, plus data bits. The sum is
                    // kept in a long to detect int overflow.
                    temp += 4L + _temp + seg.data.length;
                    if (temp > Integer.MAX_VALUE) {
                        // The sum will overflow an int type
                        dataUsedBits = -1;
                        break;
                    }
                    dataUsedBits = (int) temp;
                }
                if (dataUsedBits != -1 && dataUsedBits <= dataCapacityBits)
                    break;  // This version number is found to be suitable
                // Versions only go up to 40, so the search stops there and throws.
                if (version >= 40) {  // All versions in the range could not fit the given data
                    String msg = dataUsedBits != -1 ? String.format("Data length = %d bits, Max capacity = %d bits", dataUsedBits, dataCapacityBits) : "Segment too long";
                    throw new DataTooLongException(msg);
                }
            }

            // Increase the error correction level while the data still fits in the current version number
            for (QrCode.Ecc newEcc : QrCode.Ecc.values()) {  // From low to high
                // Ends on the last level in values() order whose capacity still holds the data at
                // this version. The version stays the same.
                if (dataUsedBits <= QrCode.getNumDataCodewords(version, newEcc) * 8)
                    ecc = newEcc;
            }

            // Concatenate all segments to create the data bit string
            BitBuffer bb = new BitBuffer();
            for (QrSegment seg : segments) {
                bb.appendBits(seg.mode.modeBits, 4);
                bb.appendBits(seg.numChars, seg.mode.numCharCountBits(version));
                BitBuffer data = seg.data;
                Objects.requireNonNull(data);
                if (Integer.MAX_VALUE - bb.length < data.length)  // Guard against Java's signed integer overflow
                    throw new IllegalStateException("Maximum length reached");
                for (int i = 0; i < data.length; i++, bb.length++)  // Append bit by bit
                    bb.bits.set(bb.length, data.bits.get(i));
            }

            // Add terminator and pad up to a byte if applicable
            int dataCapacityBits = QrCode.getNumDataCodewords(version, ecc) * 8;
            // The terminator is up to 4 zero bits, fewer if less capacity remains.
            bb.appendBits(0, Math.min(4, dataCapacityBits - bb.length));
            // Pads to a byte boundary. For example, a length of 43 adds 5 bits.
            bb.appendBits(0, (8 - bb.length % 8) % 8);

            // Pad with alternating bytes until the capacity is reached
            for (int padByte = 0xEC; bb.length < dataCapacityBits; padByte ^= 0xEC ^ 0x11)
                bb.appendBits(padByte, 8);
            // Length is a whole number of bytes here. Bit i lands in byte i/8, filling from the
            // most significant bit.
            byte[] datas = new byte[bb.length / 8];
            for (int i = 0; i < bb.length; i++) {
                int index = i >>> 3;
                datas[index] |= ((bb.bits.get(i) ? 1 : 0) << (7 - (i & 7)));
            }
            QrCode code = new QrCode(version, ecc, datas, -1);
            int dimension = code.size;
            matrix = new BitMatrix(dimension, dimension);
            for (int y = 0; y < code.size; y++) {
                for (int x = 0; x < code.size; x++) {
                    if (x >= 0 && x < code.size && y >= 0 && y < code.size && code.modules[y][x]) matrix.set(x, y);
                }
            }

        } else {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            Map<EncodeHintType, Object> hints = new ArrayMap<>();
            if (format != BarcodeFormat.AZTEC) {
                // Every non-Aztec format gets the UTF-8 hint.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            }
            // Zero margin, so the bounding box below finds the code itself. The quiet zone is
            // added when drawing.
            hints.put(EncodeHintType.MARGIN, "0");
            try {
                matrix = multiFormatWriter.encode(content, format, 0, 0, hints);
            } catch (WriterException e) {
                // If the requested format cannot encode the content, QR is used instead, and
                // realFormat drives the height below.
                realFormat = BarcodeFormat.QR_CODE;
                try {
                    matrix = multiFormatWriter.encode(content, realFormat, 0, 0, hints);
                } catch (WriterException error) {
                    error.printStackTrace();
                }
            }
        }

        int outputHeight = matrix.height;
        int outputWidth = matrix.width;
        // Finds the tight box around the set modules.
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
        // Fits the code plus a 1/16 quiet zone on each side into size. For example, width 21 and
        // size 500 give 500 / 23.625, about 21.2 px per module.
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
                // Fixed ratio. For example, size 1024 gives a height of 440.
                bitmapHeight = size * 440 / 1024;
                break;
            default: {
                float paddingHeightF = 2.0f * actualPixelWidth * quietZoneWidth;
                // Keeps the module aspect ratio and adds the same pixel padding vertically as
                // horizontally. A square code gives a height equal to size.
                bitmapHeight = Math.round((size - paddingHeightF) * codeHeight / codeWidth + paddingHeightF);
                break;
            }
        }

        // Vertical module size after subtracting the top and bottom padding, which matches the
        // horizontal padding in pixels.
        float actualPixelHeight = (bitmapHeight - quietZoneWidth * 2.0f * actualPixelWidth) / codeHeight;
        Bitmap content_bm = Bitmap.createBitmap(size, bitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(content_bm);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // White background first, so the quiet zone and unset modules stay white.
        canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), paint);
        paint.setColor(Color.BLACK);
        canvas.scale(actualPixelWidth, actualPixelHeight);
        // Units are modules after scaling. The y offset converts the horizontal padding in pixels
        // into vertical module units.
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
