/*
 * Recolours parts of a title in the theme colour. It marks every "*" and the step marker that
 * starts at the first ASCII or full-width opening bracket. The rest of the text keeps the view's
 * own colour.
 */
package com.jd.goldenshield.utils;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jd.goldenshield.R;

public class TextViewColorUtils {

    /**
     * 标题中的步骤 "(1/4)" 和必填标记 "*" 用主题色显示
     */
    public static void setTitleColor(TextView textView) {
        String text = textView.getText().toString();
        int color = ContextCompat.getColor(textView.getContext(), R.color.theme);
        SpannableString span = new SpannableString(text);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '*') {
                span.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        int start = text.indexOf('(');
        // The ASCII "(" wins when both kinds are present.
        if (start < 0) {
            start = text.indexOf('（');
        }
        if (start >= 0) {
            // Takes whichever closing bracket comes later after start. For "车辆信息（2/4）", start is
            // 4, ")" is missing and "）" is at 8, so the span covers 4 to 9; with neither, it runs
            // to the end.
            int end = Math.max(text.indexOf(')', start), text.indexOf('）', start));
            end = end < 0 ? text.length() : end + 1;
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }
}
