package app.codec.table;

import java.util.BitSet;

import qrcode.reader.encode.QrCode;

/**
 * An appendable sequence of bits (0s and 1s). Mainly used by QrSegment.
 */
public final class BitBuffer implements Cloneable {
    public BitSet bits = new BitSet();
    /**
     * The number of valid bits. It is guaranteed that this is non-negative.
     */
    public int length = 0;

    /**
     * Appends the specified number of low-order bits of the specified value to this
     * buffer. Requires 0 &lt;= len &lt;= 31 and val &lt; 2<sup>len</sup>.
     */
    public void appendBits(int val, int len) {
        // val >>> len must be 0, which also rejects negative val. For example, (5, 3) passes and
        // (8, 3) fails.
        if (len < 0 || len > 31 || val >>> len != 0)
            throw new IllegalArgumentException("Value out of range");
        // Checked before writing, so an oversized append changes nothing.
        if (Integer.MAX_VALUE - length < len)
            throw new IllegalStateException("Maximum length reached");
        // Writes the most significant bit first. For example, appendBits(5, 3) appends 1, 0, 1.
        for (int i = len - 1; i >= 0; i--, length++)  // Append bit by bit
            bits.set(length, QrCode.getBit(val, i));
    }

    @Override
    public BitBuffer clone() {
        try {
            BitBuffer result = (BitBuffer) super.clone();
            // Deep-copies the bits so appends to the clone leave this buffer unchanged.
            result.bits = (BitSet) result.bits.clone();
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);  // CloneNotSupportedException shouldn't happen here
        }
    }
}
