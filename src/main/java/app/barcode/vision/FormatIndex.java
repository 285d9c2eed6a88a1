/*
 * Fills a lookup table indexed by CodeFormat ordinal once, when the class is first loaded, and
 * FormatFlags reads it to pick a Vision flag. Slots run from 1 to 13, and any format not assigned
 * here keeps the array default of 0.
 */
package app.barcode.vision;

import qrcode.reader.detection.CodeFormat;

// Maps each CodeFormat to the slot number that FormatFlags switches on
public class FormatIndex {
	/**
	 * Sized to the enum's length at class load, so every ordinal is a valid index.
	 */
	public static final int[] formatSlots = new int[CodeFormat.values().length];

	static {
		// Each assignment has its own try, so a NoSuchFieldError for a constant that cannot be
		// resolved at run time skips only that entry and leaves its slot at 0.
		try {
			formatSlots[CodeFormat.AZTEC.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.CODABAR.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.CODE_39.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.CODE_93.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.CODE_128.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.DATA_MATRIX.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.EAN_8.ordinal()] = 7;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.EAN_13.ordinal()] = 8;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.ITF.ordinal()] = 9;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.PDF_417.ordinal()] = 10;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.QR_CODE.ordinal()] = 11;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.UPC_A.ordinal()] = 12;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			formatSlots[CodeFormat.UPC_E.ordinal()] = 13;
		} catch (NoSuchFieldError ignored) {
		}
	}

}
