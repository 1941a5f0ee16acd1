package it.mm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Amounts show two decimals.
 */
public class PriceFormatterTest {
    /** Pads to two decimals, rounds longer ones to the cent, and writes zero as 0.00. */
    @Test
    public void twoDecimals() {
        assertEquals("2.50", PriceFormatter.formatPrice(2.5, 2));
        assertEquals("3.00", PriceFormatter.formatPrice(3, 2));
        // Rounding to the cent carries into the units.
        assertEquals("2.00", PriceFormatter.formatPrice(1.999, 2));
        // This sum lies just below 5.29 as a double, yet prints as 5.29.
        assertEquals("5.29", PriceFormatter.formatPrice(1.15 + 4.14, 2));
        assertEquals("0.00", PriceFormatter.formatPrice(0, 2));
    }
}
