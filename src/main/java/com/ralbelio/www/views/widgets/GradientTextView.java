/*
 * Paints the text with a vertical linear gradient from startColor at the top to endColor at the
 * bottom of the view's measured height.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralbelio.www.R;

public class GradientTextView extends AppCompatTextView {
    private LinearGradient linearGradient;
    private int gradientHeight = 0;
    private int startColor;
    private int endColor;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colors come only from XML; without attrs both keep the int default 0.
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
            startColor = typedArray.getColor(R.styleable.GradientTextView_startColor, Color.WHITE);
            endColor = typedArray.getColor(R.styleable.GradientTextView_endColor, Color.BLACK);
            typedArray.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Acts as a once-only guard: the shader is built on the first size change with a nonzero
        // measured height and is not rebuilt for later sizes. A zero height leaves the guard at 0,
        // so setShader receives null and the next size change tries again; CLAMP fills past the
        // range with the end colors.
        if (gradientHeight == 0) {
            gradientHeight = getMeasuredHeight();
            if (gradientHeight > 0) {
                linearGradient = new LinearGradient(0, 0, 0, gradientHeight, startColor, endColor, Shader.TileMode.CLAMP);
            }
            getPaint().setShader(linearGradient);
        }
    }

}
