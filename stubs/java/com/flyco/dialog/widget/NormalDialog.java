/* Stand-in for FlycoDialog's NormalDialog (two-button form): content text and two buttons. */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;

/**
 * The app's left listener accepts (opens login) and its right one only dismisses, so the left button
 * reads "确定" and the right "取消". A button without a listener dismisses.
 */
public class NormalDialog extends Dialog {

    private final TextView contentView;
    private OnBtnLeftClickL onBtnLeftClickL;
    private OnBtnRightClickL onBtnRightClickL;

    public NormalDialog(Context context) {
        super(context);
        // No title is shown, unlike FlycoDialog's NormalDialog, which shows a default title above
        // the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        contentView = new TextView(context);
        contentView.setPadding(pad, pad, pad, pad);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        Button left = new Button(context);
        // Left reads 确定 and right 取消, the reverse of FlycoDialog's defaults, where the left button
        // reads 取消.
        left.setText("确定");
        left.setOnClickListener(v -> {
            if (onBtnLeftClickL != null) {
                onBtnLeftClickL.onBtnLeftClick();
            } else {
                dismiss();
            }
        });
        Button right = new Button(context);
        right.setText("取消");
        right.setOnClickListener(v -> {
            if (onBtnRightClickL != null) {
                onBtnRightClickL.onBtnRightClick();
            } else {
                dismiss();
            }
        });
        buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public NormalDialog content(String content) {
        contentView.setText(content);
        return this;
    }

    public void setOnBtnLeftClickL(OnBtnLeftClickL l) {
        onBtnLeftClickL = l;
    }

    public void setOnBtnRightClickL(OnBtnRightClickL l) {
        onBtnRightClickL = l;
    }
}
