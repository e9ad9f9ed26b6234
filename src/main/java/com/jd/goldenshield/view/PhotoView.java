/*
 * Adds nothing: both constructors pass straight to the library view, and the two-argument one is
 * the one that XML inflation uses.
 */
package com.jd.goldenshield.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app's zoomable image: the PhotoView library's view. */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
