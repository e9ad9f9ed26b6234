package com.jd.goldenshield.home.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ways into the management centre's screens that its tests share. */
abstract class ManagerTestBase extends AppTestBase {
    /** Logs the seeded user in and opens "加油管理中心" from the mine tab; waits for the balance. */
    ManagerCenterActivity openCentre() throws Exception {
        login(PHONE, PASSWORD);
        openMineItem(2);
        ManagerCenterActivity centre = next(ManagerCenterActivity.class);
        waitFor(() -> !text(centre, R.id.money).equals("--"));
        return centre;
    }

    /** Taps the item at the position in the mine tab of a new main screen. */
    static void openMineItem(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_tabs)).check(R.id.rb_mine);
        ((ListView) main.findViewById(R.id.lv_mine)).performItemClick(null, position, position);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the button with the text in the dialog shown last. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isClickable()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
