package app.codec.table;

import java.util.function.IntPredicate;

/**
 * Predicate: the char can be encoded in Kanji QR mode.
 */
public final class KanjiPredicate implements IntPredicate {
    public static final KanjiPredicate INSTANCE = new KanjiPredicate();

    @Override
    public final boolean test(int i) {
        // Values outside the table's range, or mapped to -1, are not Kanji-encodable.
        char c = (char) i;
        short[] charToIndex = KanjiTable.charToIndex;
        return c < charToIndex.length && charToIndex[c] != -1;
    }
}
