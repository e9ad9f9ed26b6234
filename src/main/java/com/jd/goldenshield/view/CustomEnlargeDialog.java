/*
 * Builds a title-less dialog showing one bitmap in a square ImageView. The builder stores the
 * bitmap and listener, and create lays them out. A tap on the image calls the listener with
 * BUTTON_POSITIVE, and a touch outside closes the dialog.
 */
package com.jd.goldenshield.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/** Shows a bitmap (a QR code) large; a tap on it calls the listener. */
public class CustomEnlargeDialog extends Dialog {

    public CustomEnlargeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private Bitmap bitmap;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEnlarge(Bitmap bitmap, DialogInterface.OnClickListener listener) {
            this.bitmap = bitmap;
            this.listener = listener;
            return this;
        }

        public CustomEnlargeDialog create() {
            final CustomEnlargeDialog dialog = new CustomEnlargeDialog(context);
            // Must come before setContentView, because Android requires window features to be
            // requested first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The square's side is four fifths of the shorter screen side: a 1080×1920 screen
            // gives 864 px.
            int size = Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
            ImageView image = new ImageView(context);
            // FIT_CENTER keeps the whole bitmap visible at its own aspect ratio inside the square.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog itself is passed, so the listener can dismiss it.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.setContentView(image, new ViewGroup.LayoutParams(size, size));
            return dialog;
        }
    }
}
