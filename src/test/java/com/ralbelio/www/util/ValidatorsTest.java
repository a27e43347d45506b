/*
 * Checks the static Validators helpers: blank and null text, a regex match, mobile numbers, e-mail
 * addresses, ID card numbers with their check character, and bank card numbers with the Luhn sum.
 */
package com.ralbelio.www.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidatorsTest {

    @Test
    public void emptyAndPatternChecks() {
        assertTrue(Validators.isNotEmpty("张三"));
        // Text made only of spaces counts as empty, the same as null.
        assertFalse(Validators.isNotEmpty("  "));
        assertFalse(Validators.isNotEmpty(null));
        // InputValidator's landline pattern
        assertTrue(Validators.matches("^0\\d{2,3}[- ]?\\d{7,8}", "010-12345678"));
        assertFalse(Validators.matches("^0\\d{2,3}[- ]?\\d{7,8}", null));
    }

    @Test
    public void mobileAndEmail() {
        assertTrue(Validators.isMobile("13812345678"));
        // A second digit of 2 is refused where 3 is taken, and ten digits are one too few.
        assertFalse(Validators.isMobile("12812345678"));
        assertFalse(Validators.isMobile("1381234567"));
        assertTrue(Validators.isEmail("owner@example.com"));
        assertFalse(Validators.isEmail("owner@example"));
    }

    @Test
    public void idCardNeedsItsCheckCharacter() {
        assertTrue(Validators.isIdCard("11010519491231002X"));
        // The check character X is taken in either case.
        assertTrue(Validators.isIdCard("11010519491231002x"));
        assertFalse(Validators.isIdCard("110105194912310021"));
        // a 13th month
        assertFalse(Validators.isIdCard("110105194913310027"));
        // A 15-digit number, which has no check character, is taken as well.
        assertTrue(Validators.isIdCard("110105491231002"));
    }

    @Test
    public void bankCardNeedsTheLuhnSum() {
        assertTrue(Validators.isBankCard("6222020200112233446"));
        assertFalse(Validators.isBankCard("6222020200112233447"));
        // passes the sum but is too short for a card
        assertFalse(Validators.isBankCard("79927398713"));
    }
}
