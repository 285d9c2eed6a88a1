package app.camera;

import java.util.ArrayList;

import app.scan.DecodeResult;
import qrcode.reader.detection.CodeFormat;

public class ScanResultHolder {

    /**
     * Static and shared across the process; null until something assigns a list.
     */
    public static ArrayList<DecodeResult> results;

    /**
     * Category of each CodeFormat, indexed by ordinal: 1..5 for the two-dimensional formats that
     * are delivered at once, 0 for the others, which must repeat before they are delivered.
     */
    public static final class FormatIndexMap {
        public static final int[] formatIndices = new int[CodeFormat.values().length];

        static {
            formatIndices[CodeFormat.QR_CODE.ordinal()] = 1;
            formatIndices[CodeFormat.DATA_MATRIX.ordinal()] = 2;
            formatIndices[CodeFormat.AZTEC.ordinal()] = 3;
            formatIndices[CodeFormat.PDF_417.ordinal()] = 4;
            formatIndices[CodeFormat.MAXICODE.ordinal()] = 5;
        }
    }
}
