/*
 * Checks AutoCheckEditText with a TextInputAutoCheck tied to its TextInputLayout: each text change
 * is checked against the given type, and the layout's error is turned on with a message or turned
 * off. The last test calls InputValidator.validate directly, with and without a pattern.
 */
package com.ralbelio.www.views.widgets.edittext;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.ContextThemeWrapper;

import com.ralbelio.www.R;
import com.ralbelio.www.views.widgets.edittext.limit.TextInputAutoCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoCheckEditTextTest {

    /**
     * TextInputLayout needs an AppCompat-based theme, so the application context is wrapped in the
     * app theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Builds the edit text inside the given layout and ties a checker of the given type to both.
     */
    private AutoCheckEditText field(TextInputLayout layout, int checkType) {
        AutoCheckEditText editText = new AutoCheckEditText(context);
        layout.addView(editText);
        // the way the login and booking screens set up their phone fields
        new TextInputAutoCheck(layout, editText).setCheckType(checkType);
        return editText;
    }

    @Test
    public void phoneFieldOfTheScreensFlagsOnlyAnEmptyText() {
        TextInputLayout layout = new TextInputLayout(context);
        AutoCheckEditText phone = field(layout, 176);

        phone.setText("1");
        assertFalse(layout.isErrorEnabled());
        phone.setText("");
        assertTrue(layout.isErrorEnabled());
        assertEquals("不能为空", layout.getError().toString());
        // A valid text after an error turns the error off again, so the error follows each change
        // instead of staying on.
        phone.setText("138");
        assertFalse(layout.isErrorEnabled());
    }

    @Test
    public void mobileCheckFlagsAMalformedNumberUntilItIsRight() {
        TextInputLayout layout = new TextInputLayout(context);
        AutoCheckEditText phone = field(layout, ValidateType.TYPE_MOBILE);

        phone.setText("1381234567");
        assertTrue(layout.isErrorEnabled());
        assertEquals("格式不正确", layout.getError().toString());
        // Eleven digits with a second digit of 2 are still a format error.
        phone.setText("12812345678");
        assertTrue(layout.isErrorEnabled());
        phone.setText("13812345678");
        assertFalse(layout.isErrorEnabled());
    }

    @Test
    public void matchTypeNeedsAPatternAndLandlineTakesAnAreaCode() {
        // TYPE_MATCH fails whatever the text when no pattern is given.
        assertFalse(InputValidator.validate(ValidateType.TYPE_MATCH, "abc"));
        assertTrue(InputValidator.validate(ValidateType.TYPE_MATCH, "abc", "[a-c]+"));
        assertTrue(InputValidator.validate(ValidateType.TYPE_LANDLINE, "010-12345678"));
        // Without a leading 0 area code, the text fails the landline pattern.
        assertFalse(InputValidator.validate(ValidateType.TYPE_LANDLINE, "12345678"));
        assertFalse(InputValidator.validate(0xb9, "anything"));
    }
}
