/*
 * Each call inflates a new popup, shows it at full width at the bottom of the target's window, and
 * then fills its grid from Constants.provinces. Tapping cell n writes Constants.provinces[n] into
 * the target and dismisses the popup. The adapter is built on the same array, so grid positions
 * and array indexes always match.
 */
package com.jd.goldenshield.wheel.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.view.MyGridView;

/** The plate-province popup: a grid of province abbreviations; a tap puts one into the target. */
public class ProvinceDialog {

    public void showPopwindow(Activity activity, final TextView target) {
        View view = LayoutInflater.from(activity).inflate(R.layout.poupwindow_province, null);
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, with a background drawable set, the popup receives back presses and
        // outside touches and closes on them.
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // target serves here only to find its window. Gravity.BOTTOM with zero offsets puts the
        // popup on that window's bottom edge.
        window.showAtLocation(target, Gravity.BOTTOM, 0, 0);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.gv_popup);
        gridView.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_province,
                R.id.tv_province, Constants.provinces));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                target.setText(Constants.provinces[position]);
                window.dismiss();
            }
        });
    }
}
