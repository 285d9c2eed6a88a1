package app.codec.table;

import java.util.function.IntConsumer;

/**
 * IntConsumer that encodes each char as a 13-bit Kanji value into a BitBuffer.
 */
public final class KanjiBitWriter implements IntConsumer {
    public final BitBuffer bitBuffer;

    public KanjiBitWriter(BitBuffer buffer) {
        bitBuffer = buffer;
    }

    @Override
    public final void accept(int i) {
        // Does not check the table length, so chars past it throw an index exception. Callers test
        // with KanjiPredicate first.
        short j = KanjiTable.charToIndex[i];
        if (j == -1)
            throw new IllegalArgumentException("String contains non-kanji-mode characters");
        // Each char takes exactly 13 bits.
        bitBuffer.appendBits(j, 13);
    }
}
