/*
 * An AutoCompleteTextView turned into a non-editable drop-down: taps toggle the list, and the text
 * never filters it.
 */
package com.jd.goldenshield.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * A drop-down chooser: not editable, a tap shows the whole list (no filtering by the text), and
 * picking an item puts its text in the field and calls the item click listener.
 */
public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a key listener the field accepts no typing, but picking an item still sets its
        // text.
        setKeyListener(null);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPopupShowing()) {
                    dismissDropDown();
                } else {
                    showDropDown();
                }
            }
        });
    }

    /**
     * Always true, so showDropDown opens even when the field is empty.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Left empty, so the adapter's filter never runs and every item stays in the list.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // no filtering: the list always holds every item
    }
}
