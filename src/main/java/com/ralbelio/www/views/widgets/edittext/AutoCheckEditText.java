package com.ralbelio.www.views.widgets.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.ralbelio.www.R;

/**
 * An edit text that checks its own text with InputValidator after every change and when it loses
 * focus, and shows or clears the error through the ErrorDisplay given to setCheckType.
 */
public class AutoCheckEditText extends TextInputEditText {
    private int checkType = ValidateType.TYPE_NONE;
    private ErrorDisplay errorDisplay;
    /**
     * 0 means no minimum; a shorter non-empty text fails the check.
     */
    private int minLength = 0;

    public AutoCheckEditText(Context context) {
        super(context);
    }

    public AutoCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCheckEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * checkType is one of ValidateType. Nothing is shown until the text changes or focus leaves.
     */
    public void setCheckType(int checkType, ErrorDisplay errorDisplay) {
        boolean firstDisplay = this.errorDisplay == null;
        this.checkType = checkType;
        this.errorDisplay = errorDisplay;
        if (firstDisplay) {
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    check();
                }
            });
        }
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    /**
     * Caps input at maxLength characters; this replaces any other input filter.
     */
    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            check();
        }
    }

    private void check() {
        String text = getText() == null ? "" : getText().toString();
        boolean valid = InputValidator.validate(checkType, text)
                && (text.length() == 0 || text.length() >= minLength);
        if (errorDisplay != null) {
            if (valid) {
                errorDisplay.clearError();
            } else if (text.length() == 0) {
                errorDisplay.showError(getContext().getString(R.string.check_error_empty));
            } else {
                errorDisplay.showError(getContext().getString(R.string.check_error_format));
            }
        }
    }
}
