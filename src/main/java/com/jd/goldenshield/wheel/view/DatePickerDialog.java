/*
 * Builds the whole layout in code: a DatePicker set to the given date, above a full-width OK
 * button, in the given theme and without a title. The OK click reads the picker, calls the
 * listener and then dismisses the dialog. There is no cancel button, so the listener hears only
 * about confirmed dates.
 */
package com.jd.goldenshield.wheel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

/** A date dialog: a DatePicker and an OK button that hands the picked date to the listener. */
public class DatePickerDialog extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * monthOfYear is 0-based, as in Calendar. The last argument is what every caller passes
     * (true); nothing here depends on it.
     */
    public DatePickerDialog(Context context, int theme, final OnDateSetListener listener,
                            int year, int monthOfYear, int dayOfMonth, boolean flag) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final DatePicker picker = new DatePicker(context);
        // A null change listener means turning the picker reports nothing; only the OK click
        // reports a date.
        picker.init(year, monthOfYear, dayOfMonth, null);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared before the values are read, so an edit still in the picker's
                // text fields is taken in.
                picker.clearFocus();
                listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
