/*
 * Crops a bitmap to its centred square and paints it as a circle, optionally outlined by a stroked
 * ring, as a Glide BitmapTransformation. The three-argument constructor prepares the ring paint,
 * and transform reuses a pooled bitmap when Glide has one of the right size.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BorderedCircleTransform extends BitmapTransformation {
    private Paint borderPaint;
    private float borderWidth;

    public BorderedCircleTransform(Context context) {
        super(context);
    }

    public BorderedCircleTransform(Context context, int borderDp, int borderColor) {
        super(context);

        // borderDp is scaled by the system display density, not the given context's, so 2dp at
        // density 3 gives a 6px stroke.
        borderWidth = Resources.getSystem().getDisplayMetrics().density * borderDp;
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        if (toTransform == null) {
            return null;
        }

        // The crop is centred on the longer side: a 300x200 bitmap gives size 200, x 50 and y 0.
        final int size = Math.min(toTransform.getWidth(), toTransform.getHeight());

        final int x = (toTransform.getWidth() - size) / 2;
        final int y = (toTransform.getHeight() - size) / 2;

        final Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Falls back to a new bitmap when the pool has none of this size and config.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // borderPaint is null when the one-argument constructor was used, which leaves a plain
        // circle.
        if (borderPaint != null) {
            // The stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the whole ring inside the bitmap: size 200 with width 6 gives radius 97.
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }

        return result;
    }

    @Override
    public String getId() {
        // Only the class name is returned, so instances with different border settings share one
        // id.
        return getClass().getName();
    }
}
