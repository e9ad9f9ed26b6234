/*
 * A plain holder that SwipeMenuListView reads directly: the background and icon resource become an
 * ImageView, and the width becomes that view's exact width in pixels. The context argument is not
 * kept.
 */
package com.jd.goldenshield.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: an icon on a background, width in pixels. */
public class SwipeMenuItem {

    Drawable background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
