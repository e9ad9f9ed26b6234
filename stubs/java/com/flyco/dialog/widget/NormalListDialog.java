/* Stand-in for FlycoDialog's NormalListDialog: a dialog with a title and a list. */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnOperItemClickL;

/** A tap is handed to OnOperItemClickL (the caller dismisses). Enter/exit effects are accepted but not played. */
public class NormalListDialog extends Dialog {

    private final TextView titleView;
    private OnOperItemClickL onOperItemClickL;

    /**
     * Only the String[] and BaseAdapter forms exist; FlycoDialog also accepts a list of
     * DialogMenuItem.
     */
    public NormalListDialog(Context context, String[] items) {
        this(context, new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
    }

    public NormalListDialog(Context context, BaseAdapter adapter) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(18);
        // Hidden until title() is called, whereas FlycoDialog's list dialog shows a default title.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) {
                onOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
        root.addView(listView);
        setContentView(root);
    }

    public NormalListDialog title(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public NormalListDialog showAnim(BaseAnimatorSet animatorSet) {
        return this;
    }

    public NormalListDialog dismissAnim(BaseAnimatorSet animatorSet) {
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL l) {
        onOperItemClickL = l;
    }
}
