/*
 * Translates the app's CodeFormat values into ZXing BarcodeFormat constants, one case per format.
 */
package app.barcode.image;

import com.google.zxing.BarcodeFormat;

import qrcode.reader.detection.CodeFormat;

public class ZxingFormats {
  
  public static BarcodeFormat toBarcodeFormat(CodeFormat format) {
    switch (format) {
      case AZTEC: return BarcodeFormat.AZTEC;
      case CODABAR: return BarcodeFormat.CODABAR;
      case CODE_39: return BarcodeFormat.CODE_39;
      case CODE_93: return BarcodeFormat.CODE_93;
      case CODE_128: return BarcodeFormat.CODE_128;
      case DATA_MATRIX: return BarcodeFormat.DATA_MATRIX;
      case EAN_8: return BarcodeFormat.EAN_8;
      case EAN_13: return BarcodeFormat.EAN_13;
      case ITF: return BarcodeFormat.ITF;
      case PDF_417: return BarcodeFormat.PDF_417;
      case QR_CODE: return BarcodeFormat.QR_CODE;
      case RSS_14: return BarcodeFormat.RSS_14;
      case RSS_EXPANDED: return BarcodeFormat.RSS_EXPANDED;
      case UPC_A: return BarcodeFormat.UPC_A;
      case UPC_E: return BarcodeFormat.UPC_E;
      // OTHER and any constant without its own case fall back to QR_CODE, so the method never
      // returns null and such formats are grouped with QR codes by callers like FormatPartition.
      case OTHER:
      default: return BarcodeFormat.QR_CODE;
    }
  }
}
