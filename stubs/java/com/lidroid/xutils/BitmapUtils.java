/* Stand-in for xUtils 2's BitmapUtils: hands image loading on to Glide. */
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BitmapUtils {

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;
    private boolean skipCache;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    /** Glide keeps the caches; after this, loads through this instance bypass them. */
    public void clearCache() {
        skipCache = true;
    }

    /**
     * Needs an ImageView, since any other view throws ClassCastException here, unlike xUtils,
     * which also fills a plain View's background.
     */
    public void display(View view, String url) {
        Glide.with(context).load(url)
                .placeholder(loadingImage)
                .error(loadFailedImage)
                .skipMemoryCache(skipCache)
                .diskCacheStrategy(skipCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into((ImageView) view);
    }
}
