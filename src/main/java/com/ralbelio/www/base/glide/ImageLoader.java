/*
 * Builds Glide drawable requests for a URL string, a drawable resource id, or a URL string shaped
 * by BorderedCircleTransform. Each method returns an unstarted builder with source-only disk
 * caching, which the caller finishes and runs.
 */
package com.ralbelio.www.base.glide;

import android.content.Context;

import com.ralbelio.www.views.widgets.BorderedCircleTransform;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {
    /**
     * Only this loader adds BorderedCircleTransform, built from the given width and height. All
     * three loaders end with the same DiskCacheStrategy.SOURCE call.
     */
    public static DrawableRequestBuilder<String> loadResized(Context context, String model, int width, int height) {
        // Glide.with(context) ties the request to the lifecycle of the given context.
        return Glide.with(context)
                .load(model)
                .transform(new BorderedCircleTransform(context,width,height))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    public static DrawableRequestBuilder<Integer> loadResource(Context context, int resId) {
        return Glide.with(context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    /**
     * Takes the same path as loadResource, but keyed by a string model rather than a resource id.
     */
    public static DrawableRequestBuilder<String> loadUrl(Context context, String imgUrl) {
        return Glide.with(context)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

}
