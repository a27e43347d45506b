package com.ralbelio.www.base.glide;

import android.content.Context;

import com.ralbelio.www.views.widgets.BorderedCircleTransform;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ImageLoader {
    /**
     * Only this loader adds BorderedCircleTransform, built from the given width and height. All
     * three loaders end with the same DiskCacheStrategy.SOURCE call.
     */
    public static DrawableRequestBuilder<String> loadResized(Context context, String model, int width, int height) {
        return Glide.with(context)
                .load(model)
                .transform(new BitmapTransformation[] {new BorderedCircleTransform(context,width,height)})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    public static DrawableRequestBuilder<Integer> loadResource(Context context, int log) {
        return Glide.with(context)
                .load(log)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    public static DrawableRequestBuilder<String> loadUrl(Context context, String ImgUrl) {
        return Glide.with(context)
                .load(ImgUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

}
