/*
 * Checks the saturating casts. NaN gives 0, values beyond the target range clamp to its ends, and
 * in-range values truncate toward zero, so -3.9 gives -3.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumericCastsTest {

    @Test
    public void nanBecomesZeroAndValuesPastTheRangeAreClamped() {
        assertEquals(0, NumericCasts.doubleToInt(Double.NaN));
        assertEquals(Integer.MAX_VALUE, NumericCasts.doubleToInt(1e20));
        assertEquals(Integer.MIN_VALUE, NumericCasts.floatToInt(-1e20f));
        assertEquals(Long.MAX_VALUE, NumericCasts.doubleToLong(Double.POSITIVE_INFINITY));
        assertEquals(-3, NumericCasts.doubleToInt(-3.9));
    }
}
