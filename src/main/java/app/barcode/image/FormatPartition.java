/*
 * Sorts a requested CodeFormat set into three ZXing format lists after mapping each entry through
 * ZxingFormats.toBarcodeFormat; each list follows the EnumSet's ordinal order.
 */
package app.barcode.image;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import qrcode.reader.detection.CodeFormat;

public class FormatPartition {
  
  public final List<BarcodeFormat> allFormats;
  public final List<BarcodeFormat> oneDFormats;
  public final List<BarcodeFormat> twoDFormats;

  public FormatPartition(EnumSet<CodeFormat> formatSet) {
    oneDFormats=new ArrayList<>(3);
    twoDFormats=new ArrayList<>(2);
    allFormats = new ArrayList<>(formatSet.size());
    for (CodeFormat format:formatSet) {
      BarcodeFormat barcodeFormat=ZxingFormats.toBarcodeFormat(format);
      // AZTEC, DATA_MATRIX and QR_CODE (OTHER also arrives here as QR_CODE) go only into
      // oneDFormats; CODE_128, EAN_13 and UPC_A go into both allFormats and twoDFormats; every
      // other format goes only into allFormats.
      switch(barcodeFormat) {
        case AZTEC:
        case DATA_MATRIX:
        case QR_CODE: oneDFormats.add(barcodeFormat);break;
        case CODE_128:
        case EAN_13:
        case UPC_A: allFormats.add(barcodeFormat);
              twoDFormats.add(barcodeFormat);break;
        default: allFormats.add(barcodeFormat);
      }
    }
  }
}
