package com.ralbelio.www.util;

import java.util.regex.Pattern;

/**
 * Input checks used by InputValidator. Every check returns false for null.
 */
public class Validators {

    /**
     * 11 digits starting with 1 and a second digit from 3 to 9, as "13812345678".
     */
    private static final String MOBILE_PATTERN = "^1[3-9]\\d{9}$";

    private static final String EMAIL_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";

    /**
     * 15 digits (old cards: area, yyMMdd, sequence) or 17 digits and a check digit or X (area,
     * yyyyMMdd, sequence, check).
     */
    private static final String ID_CARD_15_PATTERN = "^\\d{6}\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$";
    private static final String ID_CARD_18_PATTERN = "^\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$";

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    private static final String BANK_CARD_PATTERN = "^\\d{16,19}$";

    /**
     * Blank text, such as "  ", counts as empty.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean matches(String regex, CharSequence input) {
        if (regex == null || input == null) {
            return false;
        }
        return Pattern.matches(regex, input);
    }

    public static boolean isMobile(String text) {
        return matches(MOBILE_PATTERN, text);
    }

    public static boolean isEmail(String text) {
        return matches(EMAIL_PATTERN, text);
    }

    /**
     * An 18-character number must also carry the right check character: the first 17 digits
     * weighted by ID_CARD_WEIGHTS, summed, modulo 11, index ID_CARD_CHECK_CODES.
     */
    public static boolean isIdCard(String text) {
        if (matches(ID_CARD_15_PATTERN, text)) {
            return true;
        }
        if (!matches(ID_CARD_18_PATTERN, text)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < ID_CARD_WEIGHTS.length; i++) {
            sum += (text.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(text.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 16 to 19 digits that pass the Luhn check: from the right, every second digit is doubled
     * (less 9 when over 9) and the total must be a multiple of 10.
     */
    public static boolean isBankCard(String text) {
        if (!matches(BANK_CARD_PATTERN, text)) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = text.length() - 1; i >= 0; i--) {
            int digit = text.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
