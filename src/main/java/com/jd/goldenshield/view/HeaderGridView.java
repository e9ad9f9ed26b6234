/*
 * A GridView subclass that adds nothing; both constructors pass straight through to GridView.
 */
package com.jd.goldenshield.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The insurance screen's grid; the app uses it as a plain GridView. */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
