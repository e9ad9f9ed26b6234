/*
 * The Builder gathers a title, the content and up to two button labels with their listeners.
 * create() inflates the layout and fills it, and bind wires each button. A button whose text was
 * never set is hidden, so a one-button dialog needs only setRightButton. The listeners receive
 * BUTTON_NEGATIVE for the left button and BUTTON_POSITIVE for the right, and the dialog does not
 * dismiss itself on a click.
 */
package com.jd.goldenshield.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jd.goldenshield.R;

/**
 * A titled message dialog with a right button and an optional left one. The button listeners
 * receive the dialog itself.
 */
public class UniversalDialog extends Dialog {

    public UniversalDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String content;
        private String rightText;
        private String leftText;
        private DialogInterface.OnClickListener rightListener;
        private DialogInterface.OnClickListener leftListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setRightButton(String text, DialogInterface.OnClickListener listener) {
            rightText = text;
            rightListener = listener;
            return this;
        }

        public Builder setLeftButton(String text, DialogInterface.OnClickListener listener) {
            leftText = text;
            leftListener = listener;
            return this;
        }

        public UniversalDialog create() {
            UniversalDialog dialog = new UniversalDialog(context);
            // This has to come before setContentView, which create calls last.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_universal, null);
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) view.findViewById(R.id.dialog_content)).setText(content);
            bind(dialog, (Button) view.findViewById(R.id.dialog_left), leftText, leftListener,
                    DialogInterface.BUTTON_NEGATIVE);
            bind(dialog, (Button) view.findViewById(R.id.dialog_right), rightText, rightListener,
                    DialogInterface.BUTTON_POSITIVE);
            dialog.setContentView(view);
            return dialog;
        }

        private void bind(final Dialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button: GONE takes it out of the layout and no listener is
            // attached, so a listener passed with null text is never called.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // which is captured per button, so a single listener can serve both buttons
                    // and tell them apart.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
