/*
 * Turns a set of CodeFormat values into two bit masks of Android Vision Barcode constants, split
 * into a primary and a secondary group. Each format is first looked up in FormatIndex.formatSlots
 * by its ordinal, and the switch then maps that slot to a Barcode flag.
 */
package app.barcode.vision;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.EnumSet;

import qrcode.reader.detection.CodeFormat;

public class FormatFlags {
	public int primaryFlags, secondaryFlags;

	public FormatFlags(EnumSet<CodeFormat> formats) {
		for (CodeFormat f : formats) {
			int flag;
			switch (FormatIndex.formatSlots[f.ordinal()]) {
				case 1:
					flag = Barcode.AZTEC;
					break;
				case 2:
					flag = Barcode.CODABAR;
					break;
				case 3:
					flag = Barcode.CODE_39;
					break;
				case 4:
					flag = Barcode.CODE_93;
					break;
				case 5:
					flag = Barcode.CODE_128;
					break;
				case 6:
					flag = Barcode.DATA_MATRIX;
					break;
				case 7:
					flag = Barcode.EAN_8;
					break;
				case 8:
					flag = Barcode.EAN_13;
					break;
				case 9:
					flag = Barcode.ITF;
					break;
				case 10:
					flag = Barcode.PDF417;
					break;
				case 11:
					flag = Barcode.QR_CODE;
					break;
				case 12:
					flag = Barcode.UPC_A;
					break;
				case 13:
					flag = Barcode.UPC_E;
					break;
				default:
					// A format without a slot (0) gets flag 0; it is not primary, so ORing it into
					// secondaryFlags changes nothing.
					flag = 0;
					break;
			}
			// QR, Data Matrix, Code 128, EAN-13, Aztec and UPC-A go to primaryFlags, and every
			// other known format goes to secondaryFlags.
			final boolean isPrimary = flag == Barcode.QR_CODE || flag == Barcode.DATA_MATRIX || flag == Barcode.CODE_128 || flag == Barcode.EAN_13 || flag == Barcode.AZTEC || flag == Barcode.UPC_A;
			if (isPrimary)
				primaryFlags |= flag;
			else
				secondaryFlags |= flag;
		}
	}
}
