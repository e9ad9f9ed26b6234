package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Ways through the management centre's screens that its tests share. */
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

    /** Opens the centre's row that leads to a list screen and waits for the list. */
    <T extends Activity> T openList(int row, Class<T> type) throws Exception {
        openCentre().findViewById(row).performClick();
        T list = next(type);
        waitFor(() -> ((ListView) list.findViewById(R.id.lv)).getAdapter() != null);
        return list;
    }

    static int count(Activity list) {
        return ((ListView) list.findViewById(R.id.lv)).getAdapter().getCount();
    }

    static View row(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.lv);
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    static void handBack(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the button with the text in the dialog shown last. */
    static void clickInDialog(String text) {
        for (TextView view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text) && view.isClickable()) {
                view.performClick();
                return;
            }
        }
    }

    /** Waits for the "登录已失效" dialog and takes its way to the login screen. */
    static void reLogin() throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("登录已失效，请重新登录");
        });
        clickInDialog("重新登录");
    }

    static <V extends View> List<V> views(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
