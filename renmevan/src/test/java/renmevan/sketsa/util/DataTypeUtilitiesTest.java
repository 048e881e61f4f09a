/*
 * Tests DataTypeUtilities length handling: validateLength trims, drops a unit and turns a
 * percentage into a fraction, throwing ParseException on text that is not a number, while
 * identicalLength compares numeric value and unit together.
 */
package renmevan.sketsa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class DataTypeUtilitiesTest {

    @Test
    void lengthDropsItsUnitAndPercentBecomesAFraction() throws ParseException {
        assertEquals(12f, DataTypeUtilities.validateLength(" 12PX ").floatValue());
        // 50% becomes 0.5, so a percentage is divided by 100, while " 12PX " keeps its number 12.
        assertEquals(0.5f, DataTypeUtilities.validateLength("50%").floatValue());
    }

    @Test
    void lengthThatIsNotANumberIsRefused() {
        assertThrows(ParseException.class, () -> DataTypeUtilities.validateLength("abc"));
        assertThrows(ParseException.class, () -> DataTypeUtilities.validateLength("50x%"));
    }

    @Test
    void identicalLengthComparesNumberAndUnit() throws ParseException {
        assertTrue(DataTypeUtilities.identicalLength("1px", "1.0px"));
        assertFalse(DataTypeUtilities.identicalLength("1px", "1cm"));
    }
}
