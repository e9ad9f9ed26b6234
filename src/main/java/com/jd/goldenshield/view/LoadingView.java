/*
 * Builds the loading dialog in code: a spinner with a text to its right, kept in one static field.
 * Each show closes the previous dialog before building a new one.
 */
package com.jd.goldenshield.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one loading dialog of the app: a spinner and a short text, not cancelable. A new
 * showLoading replaces the one showing; dismisDialog is safe when nothing is shown.
 */
public class LoadingView {

    private static Dialog dialog;

    public static void showLoading(Context context) {
        show(context, "加载中...");
    }

    /** Used while a bank payment's result is awaited. */
    public static void showLoading2(Context context) {
        show(context, "正在查询支付结果...");
    }

    public static void dismisDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared in every case, so a dialog already closed elsewhere is forgotten too.
        dialog = null;
    }

    private static void show(Context context, String text) {
        dismisDialog();
        // Converts 16 dp to pixels, truncating rather than rounding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(pad, 0, 0, 0);
        layout.addView(tv);
        dialog = new Dialog(context);
        // Requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The back key cannot close it; only dismisDialog can.
        dialog.setCancelable(false);
        dialog.show();
    }
}
