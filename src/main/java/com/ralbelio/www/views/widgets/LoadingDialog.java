package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbelio.www.R;

/**
 * A loading box laid over a screen: a spinner with a line of text. It starts hidden; while it is
 * shown (isShown()) a load is in flight, and it takes the touches meant for the views below it.
 */
public class LoadingDialog extends FrameLayout {
    private LinearLayout contentView;
    private TextView textView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setBackgroundResource(R.drawable.loading_dialog_background);

        ProgressBar progressBar = new ProgressBar(context);
        contentView.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(0, padding / 2, 0, 0);
        textView.setText(R.string.loading_dialog_text);
        contentView.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setVisibility(GONE);
    }

    /**
     * Shows the box; the spinner turns while it is visible.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void showLoading() {
        show();
    }

    public void startLoading() {
        show();
    }

    /**
     * Hides the box and so stops the spinner.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void hideLoading() {
        hide();
    }

    public void dismiss() {
        hide();
    }

    public void stopLoading() {
        hide();
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    /**
     * Never null: the default text is R.string.loading_dialog_text.
     */
    public String getLoadingText() {
        return textView.getText().toString();
    }

    /**
     * Moves the box from the centre to the top, marginTop px below this view's top edge.
     */
    public void setLoadingMarginTop(int marginTop) {
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = marginTop;
        contentView.setLayoutParams(layoutParams);
    }
}
