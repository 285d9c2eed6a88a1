package template.model.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Internal utilities for determining the range of values.
 *
 */
public class NumberRanges {

    public static final BigDecimal INT_MIN_DECIMAL = BigDecimal.valueOf(Integer.MIN_VALUE);
    public static final BigDecimal INT_MAX_DECIMAL = BigDecimal.valueOf(Integer.MAX_VALUE);
    /**
     * Conversion is exact, since the int bounds have no fraction.
     */
    public static final BigInteger INT_MIN_BIG_INTEGER = INT_MIN_DECIMAL.toBigInteger();
    public static final BigInteger INT_MAX_BIG_INTEGER = INT_MAX_DECIMAL.toBigInteger();

    private NumberRanges() { }

    /**
     * Returns true if the BigDecimal has no fractional part.
     */
    public static boolean isIntegral(BigDecimal bd) {
        // Scale at or below zero means no fraction digits. Otherwise truncate and compare: 2.50
        // becomes 2, unequal; 3.00 becomes 3, equal.
        return bd.scale() <= 0 || bd.setScale(0, BigDecimal.ROUND_DOWN).compareTo(bd) == 0;
    }
    
}
