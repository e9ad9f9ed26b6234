/*
 * The Builder collects the content, the positive button's label and the two listeners, and
 * create() inflates the layout, binds them and returns a dialog with no title. Both buttons call
 * their listener with the built dialog and a button constant, and neither button dismisses the
 * dialog itself, so closing it is up to the listener. The setters may be called in any order
 * before create().
 */
package com.jd.goldenshield.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jd.goldenshield.R;

/**
 * The finished-order dialog: the order text (HTML), a confirm button and a "联系客服" button.
 * It stays up until the order is confirmed.
 */
public class OverDialog extends Dialog {

    public OverDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String content;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setCancelButton(DialogInterface.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public OverDialog create() {
            final OverDialog dialog = new OverDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key and taps outside do not close this dialog; only a listener that
            // dismisses it does.
            dialog.setCancelable(false);
            // The content is parsed as HTML below, so any tags in it format the text instead of
            // showing.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_over, null);
            ((TextView) view.findViewById(R.id.over_content)).setText(Html.fromHtml(content));
            TextView positive = (TextView) view.findViewById(R.id.over_positive);
            positive.setText(positiveText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is final so the click handler can pass the very dialog being built,
                    // and BUTTON_POSITIVE tells the listener which button fired.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            // The over_cancel button keeps the label from its layout. The builder sets only its
            // listener, which receives BUTTON_NEGATIVE.
            view.findViewById(R.id.over_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(view);
            return dialog;
        }
    }
}
