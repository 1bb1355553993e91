/*
 * Checks the exact-decimal money helpers in Util that the sheet's totals depend on.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;

import com.game.sdk.util.Util;

import org.junit.Test;

/** The exact money rules that the sheet's totals rest on. */
public class UtilTest {
    @Test
    public void moneyIsComputedInExactDecimals() {
        assertEquals(3.5f, Util.getDiscountMoney("350", 0.01f), 0f);
        assertEquals(1250f, Util.getDiscountMoney("100", 12.5f), 0f);
        assertEquals(0.2f, Util.getAccurateSubtractValue("0.3", "0.1"), 0f);
        assertEquals("10.00", Util.getDiscountMoney_Subtract("100", 90f));
        assertEquals(350, Util.getAccurateIntValue(3.5f, 100));
        // Float.toString gives "0.29", so 0.29 × 100 is exactly 29. new BigDecimal(0.29f) would
        // hold 0.2899999…, and intValue would truncate the product to 28.
        assertEquals(29, Util.getAccurateIntValue(0.29f, 100));
    }
}
