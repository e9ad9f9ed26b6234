/* Stand-in for Android-PickerView 3.x's OptionsPickerView: an options picker dialog. */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One or two NumberPicker columns (the second follows the first), item text from toString(), cancel
 * and submit buttons; submit reports the selected indices (options3 is 0) and dismisses.
 */
public class OptionsPickerView<T> extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int contentTextSize = 18;
        private int submitColor = 0xff057dff;
        private int cancelColor = 0xff057dff;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentTextSize(int sp) {
            contentTextSize = sp;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final NumberPicker picker1;
    private final NumberPicker picker2;
    private List<List<T>> options2Items;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The second column follows the first, whether it is turned by hand or set in code.
        picker1 = column(new NumberPicker(context) {
            @Override
            public void setValue(int value) {
                super.setValue(value);
                followFirst(getValue());
            }
        }, builder.contentTextSize);
        picker1.setOnValueChangedListener((p, oldVal, newVal) -> followFirst(newVal));
        picker2 = column(new NumberPicker(context), builder.contentTextSize);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextColor(builder.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setTextColor(builder.submitColor);
        submit.setOnClickListener(v -> {
            builder.listener.onOptionsSelect(picker1.getValue(),
                    picker2.getVisibility() == View.VISIBLE ? picker2.getValue() : 0, 0, v);
            dismiss();
        });
        bar.addView(cancel);
        View gap = new View(context);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout columns = new LinearLayout(context);
        columns.addView(picker1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        columns.addView(picker2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(columns);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        picker2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fill(picker1, options1Items);
    }

    private void followFirst(int first) {
        if (options2Items != null) {
            fill(picker2, first < options2Items.size() ? options2Items.get(first) : null);
        }
    }

    private static NumberPicker column(NumberPicker picker, int sp) {
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextSize exists only from API 29, so on older devices the builder's text
        // size is ignored here, whereas the library's own wheel applies it on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    picker.getResources().getDisplayMetrics()));
        }
        return picker;
    }

    /** Shows items (toString of each) in the column, keeping its selection where it still fits. */
    private static void fill(NumberPicker picker, List<?> items) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        int value = Math.min(picker.getValue(), texts.length - 1);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(value);
    }
}
