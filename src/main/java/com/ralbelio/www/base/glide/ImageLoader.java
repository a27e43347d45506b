package com.ralbelio.www.base.glide;

import android.content.Context;

import com.ralbelio.www.views.widgets.BorderedCircleTransform;
import com.bumptech.glide.d.b.c_2;
import com.bumptech.glide.d.d.a.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.l;

public class ImageLoader {
    /**
     * Only this loader adds BorderedCircleTransform, built from the given width and height. All
     * three loaders end with the same c_2.SOURCE call.
     */
    public static f_2<String> loadResized(Context context, String model, int width, int height) {
        return l.c(context)
                .a(model)
                .a(new e_2[] {new BorderedCircleTransform(context,width,height)})
                .a(c_2.SOURCE);
    }

    public static f_2<Integer> loadResource(Context context, int log) {
        return l.c(context)
                .a(log)
                .a(c_2.SOURCE);
    }

    public static f_2<String> loadUrl(Context context, String ImgUrl) {
        return l.c(context)
                .a(ImgUrl)
                .a(c_2.SOURCE);
    }

}
