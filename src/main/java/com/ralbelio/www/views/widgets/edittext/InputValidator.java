/*
 * Checks a piece of text against one format rule picked by a ValidateType code, and returns true
 * when the text passes. Both public validate overloads go through validateByType. The two-argument
 * form passes no pattern, so with TYPE_MATCH it always yields false. All rules except the landline
 * one are left to the Validators utility, and the landline rule hands its pattern to the same
 * Validators.matches call that TYPE_MATCH uses.
 */
package com.ralbelio.www.views.widgets.edittext;

import android.text.TextUtils;

import com.ralbelio.www.util.Validators;

public class InputValidator {

    private static final String checkLabel = "Check";
    /**
     * Landline rule: a leading 0, two or three more digits, an optional dash or space, then seven
     * or eight digits; for example 010-12345678 fits as 0, 10, -, 12345678.
     */
    private static final String landlinePattern = "^0\\d{2,3}[- ]?\\d{7,8}";

    public static boolean validate(int type, String contentText) {
        return validateByType(type, contentText, null);
    }

    public static boolean validate(int type, String contentText, String patternRegex) {
        return validateByType(type, contentText, patternRegex);
    }

    /**
     * Result starts as false, so a type code not listed here, or TYPE_MATCH without a usable
     * pattern, rejects the text; TYPE_NONE is the only code that accepts any text without checking
     * it.
     */
    private static boolean validateByType(int type, String contentText, String patternRegex) {
        boolean result = false;
        switch (type) {
            case ValidateType.TYPE_LANDLINE:
                result = checkLandline(contentText);
                break;
            case ValidateType.TYPE_MOBILE:
                result = checkMobile(contentText);
                break;
            case ValidateType.TYPE_NOT_EMPTY:
                result = checkNotEmpty(contentText);
                break;
            case ValidateType.TYPE_EMAIL:
                result = checkEmail(contentText);
                break;
            case ValidateType.TYPE_BANK_CARD:
                result = checkBankCard(contentText);
                break;
            case ValidateType.TYPE_ID_CARD:
                result = checkIdCard(contentText);
                break;
            case ValidateType.TYPE_MATCH:
                // The pattern must be non-null and non-empty; otherwise no match is tried and the
                // text is rejected.
                if (patternRegex != null && !TextUtils.isEmpty(patternRegex)) {
                    result = matchesPattern(patternRegex, contentText);
                }
                break;
            case ValidateType.TYPE_NONE:
                result = true;
                break;
        }
        return result;
    }

    private static boolean checkNotEmpty(String contentText) {
        return Validators.isNotEmpty(contentText);
    }

    private static boolean checkLandline(String contentText) {
        return Validators.matches(landlinePattern, contentText);
    }

    private static boolean checkMobile(String contentText) {
        return Validators.isMobile(contentText);
    }

    private static boolean checkEmail(String contentText) {
        return Validators.isEmail(contentText);
    }

    private static boolean checkIdCard(String contentText) {
        return Validators.isIdCard(contentText);
    }

    private static boolean checkBankCard(String contentText) {
        return Validators.isBankCard(contentText);
    }

    /**
     * Takes a CharSequence, so the caller's String passes straight to the matcher together with
     * the caller's own pattern.
     */
    private static boolean matchesPattern(String patternRegex, CharSequence contentText) {
        return Validators.matches(patternRegex, contentText);
    }


}
