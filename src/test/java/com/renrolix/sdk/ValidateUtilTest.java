/*
 * Checks isIdCard's check character: 44030119900101123 gives a weighted sum of 184, and 184 % 11 =
 * 8 selects '4'; a lowercase x passes.
 */
package com.renrolix.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateUtilTest {

    @Test
    public void checkCharacterMustMatch() {
        assertTrue(ValidateUtil.isIdCard("440301199001011234"));
        assertFalse(ValidateUtil.isIdCard("440301199001011235"));
        assertTrue(ValidateUtil.isIdCard("11010519491231002x"));
    }
}
