/*
 * Links a TextInputLayout to an AutoCheckEditText so that the layout shows the field's validation
 * errors and its length counter. Each setter forwards to the edit text, the layout or both and
 * returns this, so setup calls can be chained. setCheckType registers this object as the
 * ErrorDisplay that the edit text reports to, and showError and clearError switch the layout's
 * error area on and off.
 */
package com.ralbelio.www.views.widgets.edittext.limit;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;

import com.ralbelio.www.views.widgets.edittext.AutoCheckEditText;
import com.ralbelio.www.views.widgets.edittext.ErrorDisplay;

public class TextInputAutoCheck implements ErrorDisplay {
    private static final String logTag = "AutoCheckEditTextClass";
    private TextInputLayout inputLayout;
    private AutoCheckEditText editText;

    public TextInputAutoCheck(TextInputLayout inputLayout, AutoCheckEditText editText) {
        this.inputLayout = inputLayout;
        this.editText = editText;
    }

    public TextInputAutoCheck setCheckType(int checkType) {
        editText.setCheckType(checkType, this);
        return this;
    }

    public TextInputAutoCheck setMinLength(int min) {
        editText.setMinLength(min);
        return this;
    }

    /**
     * The counter and the edit text get the same max, so the guide matches the real limit;
     * showLengthGuide only decides whether the counter is shown.
     */
    public TextInputAutoCheck setMaxLength(int max, boolean showLengthGuide) {
        inputLayout.setCounterMaxLength(max);
        inputLayout.setCounterEnabled(showLengthGuide);
        editText.setMaxLength(max);
        return this;
    }

    /**
     * Still sets the given length limit on both the layout counter and the edit text, but keeps
     * the counter hidden.
     */
    public TextInputAutoCheck setCounterDisabled(int fakeMaxLength) {
        inputLayout.setCounterMaxLength(fakeMaxLength);
        inputLayout.setCounterEnabled(false);
        editText.setMaxLength(fakeMaxLength);
        return this;
    }

    public TextInputAutoCheck enableHint(boolean enabled) {
        inputLayout.setHintEnabled(enabled);
        return this;
    }


    @Override
    public void showError(String... error) {
        inputLayout.setErrorEnabled(true);
        // Only the first message is used; with no argument or an empty first one, the error area
        // is enabled but no new text is set.
        if (error.length > 0 && !TextUtils.isEmpty(error[0])) {
            inputLayout.setError(error[0]);
        }
    }

    @Override
    public void clearError() {
        inputLayout.setErrorEnabled(false);
    }
}
