/*
 * Enumerates barcode symbologies, each pairing a readable display name with a label string
 * resource and a flag that marks retail product codes.
 */
package qrcode.reader.detection;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

public enum CodeFormat
{
    OTHER( "?"),
    AZTEC("Aztec"),
    CODABAR("Codabar"),
    CODE_39("Code 39"),
    CODE_93("Code 93"),
    CODE_128("Code 128"),
    DATA_MATRIX("Data Matrix"),
    EAN_8("EAN 8", R.string.text, true),
    EAN_13("EAN 13", R.string.text, true),
    ITF("ITF"),
    MAXICODE("Maxicode"),
    PDF_417("PDF 417"),
    QR_CODE("QR Code"),
    RSS_14("DataBar"),
    RSS_EXPANDED("DataBar Expanded"),
    UPC_A("UPC A", R.string.text, true),
    UPC_E("UPC E", R.string.text, true),
    UPC_EAN_EXTENSION("UPC EAN Extension", R.string.text, true);

    private final String displayName;
    private final int labelResId;
    private final boolean product;

    /**
     * Formats given only a name get the shared R.string.text label and product set to false. Only
     * EAN 8, EAN 13, UPC A, UPC E and the UPC/EAN extension pass true.
     */
    CodeFormat(final String displayName)
    {
        this(displayName, R.string.text, false);
    }

    CodeFormat(final String displayName, final int labelResId, final boolean product)
    {
        this.displayName = displayName;
        this.labelResId = labelResId;
        this.product = product;
    }
}
