// Stand-in for Huawei Scan Kit's ScanUtil (not served by Maven Central). It decodes for real,
// with zxing: a luminance image (a bitmap or a camera frame's Y plane) gives the codes found,
// as HmsScan entries with the matching scan type.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

public class ScanUtil {

    /**
     * The options are ignored, so every format zxing reads is tried, whereas the SDK limits
     * decoding to the scan types the options name.
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        if (bitmap == null) {
            return new HmsScan[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    static HmsScan[] decode(LuminanceSource source) {
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception notFound) {
            return new HmsScan[0];
        }
        String text = result.getText();
        // Only EAN and UPC codes get ARTICLE_NUMBER_FORM and all else is PURE_TEXT_FORM; the SDK
        // also tells URLs, contacts, Wi-Fi and other content forms apart.
        int form = isProductCode(result.getBarcodeFormat()) ? HmsScan.ARTICLE_NUMBER_FORM : HmsScan.PURE_TEXT_FORM;
        // Corner points and parsed details are null here, where the SDK fills them from the
        // decode.
        return new HmsScan[]{new HmsScan(text, scanType(result.getBarcodeFormat()), text, form,
                result.getRawBytes(), null, null)};
    }

    private static boolean isProductCode(BarcodeFormat format) {
        return format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8
                || format == BarcodeFormat.UPC_A || format == BarcodeFormat.UPC_E;
    }

    private static int scanType(BarcodeFormat format) {
        switch (format) {
            case AZTEC: return HmsScanBase.AZTEC_SCAN_TYPE;
            case CODABAR: return HmsScanBase.CODABAR_SCAN_TYPE;
            case CODE_39: return HmsScanBase.CODE39_SCAN_TYPE;
            case CODE_93: return HmsScanBase.CODE93_SCAN_TYPE;
            case CODE_128: return HmsScanBase.CODE128_SCAN_TYPE;
            case DATA_MATRIX: return HmsScanBase.DATAMATRIX_SCAN_TYPE;
            case EAN_8: return HmsScanBase.EAN8_SCAN_TYPE;
            case EAN_13: return HmsScanBase.EAN13_SCAN_TYPE;
            case ITF: return HmsScanBase.ITF14_SCAN_TYPE;
            case PDF_417: return HmsScanBase.PDF417_SCAN_TYPE;
            case UPC_A: return HmsScanBase.UPCCODE_A_SCAN_TYPE;
            case UPC_E: return HmsScanBase.UPCCODE_E_SCAN_TYPE;
            default: return HmsScanBase.QRCODE_SCAN_TYPE;
        }
    }
}
